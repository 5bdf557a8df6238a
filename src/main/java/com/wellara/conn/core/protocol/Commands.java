/*
 * Command codes used in both directions; AwaitedRequest.isAnswer matches an answer by its command
 * alone.
 */
package com.wellara.conn.core.protocol;

import com.wellara.conn.core.uint.UInt16;

/**
 * Frame commands. A reply carries the command of its request.
 */
public final class Commands {
    public static final UInt16 HANDSHAKE = UInt16.of(0x0001);
    public static final UInt16 LOGIN = UInt16.of(0x0002);
    public static final UInt16 HEARTBEAT = UInt16.of(0x0003);
    /** Business message: a request and its reply, and room messages the server delivers. */
    public static final UInt16 SEND_MSG = UInt16.of(0x0010);
    /** Subscribe, unsubscribe and resubscribe; the action is the payload's first UInt16. */
    public static final UInt16 SUBSCRIBE = UInt16.of(0x0011);
    /** Asks for a live room's history; the header carries the liveid. */
    public static final UInt16 SYNC_HISTORY = UInt16.of(0x0012);
    /**
     * The only command that UniqueMsgHandler checks for repeats.
     */
    public static final UInt16 PUSH = UInt16.of(0x0020);
    /**
     * Carries the seq of the push it acknowledges; ReliableSupportHandler records that seq when
     * the ack is written.
     */
    public static final UInt16 PUSH_ACK = UInt16.of(0x0021);
    public static final UInt16 PUSH_ACK_RESPONSE = UInt16.of(0x0022);

    private Commands() {
    }
}
