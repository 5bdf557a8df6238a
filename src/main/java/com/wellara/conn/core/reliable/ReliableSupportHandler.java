/*
 * Outbound channel handler. For each PUSH_ACK written, it records the matching push id with the
 * same "in-" prefix that UniqueMsgHandler uses, then passes every message on unchanged.
 */
package com.wellara.conn.core.reliable;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.protocol.Commands;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

/**
 * Once a PUSH_ACK is written, its push (same seq) counts as seen, so a copy the server sends
 * again before it reads the ack is dropped by UniqueMsgHandler.
 */
public class ReliableSupportHandler extends ChannelOutboundHandlerAdapter {
    private final MessageTracker tracker;

    public ReliableSupportHandler(MessageTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet && Commands.PUSH_ACK.equals(((Packet) msg).cmd)) {
            Packet ack = (Packet) msg;
            // Recorded before the write is passed on, so the push counts as seen even if the write
            // later fails.
            tracker.record("in-" + Commands.PUSH + ":" + ack.seq);
        }
        super.write(ctx, msg, promise);
    }
}
