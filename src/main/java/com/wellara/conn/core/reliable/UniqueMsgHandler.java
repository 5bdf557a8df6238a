/*
 * Inbound decoder that records the id of each PUSH in the shared tracker and passes on every frame
 * except a PUSH whose id was already recorded.
 */
package com.wellara.conn.core.reliable;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.util.ConnLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * Drops a PUSH frame whose id (cmd:seq) was seen among the recent ones, as happens when the
 * server sends it again.
 */
public class UniqueMsgHandler extends MessageToMessageDecoder<Packet> {
    private final MessageTracker tracker;

    public UniqueMsgHandler(MessageTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, Packet packet, List<Object> out) {
        // Frames of other commands, and pushes with a null or zero seq, always pass and are never
        // recorded. A push whose ack was already written is dropped when it arrives.
        if (Commands.PUSH.equals(packet.cmd) && packet.seq != null && packet.seq.longValue() != 0
                && !tracker.record("in-" + MessageTracker.idOf(packet))) {
            ConnLog.info("UniqueMsgHandler", "drop a repeated frame " + MessageTracker.idOf(packet));
            return;
        }
        out.add(packet);
    }
}
