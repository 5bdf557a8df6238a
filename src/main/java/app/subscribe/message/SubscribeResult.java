/*
 * Immutable event that AckHandler matches by subscribeId and action. A false success on a
 * subscribe or resubscribe with the subscriber's current id makes it schedule a resubscribe.
 */
package app.subscribe.message;

import com.wellara.conn.core.uint.UInt16;

/**
 * The server's answer to a subscribe, resubscribe or unsubscribe.
 */
public class SubscribeResult {
    public final UInt16 action;
    public final boolean success;
    public final UInt16 code;
    public final long costMillis;
    public final String subscribeId;

    public SubscribeResult(UInt16 action, boolean success, UInt16 code, long costMillis, String subscribeId) {
        this.action = action;
        this.success = success;
        this.code = code;
        this.costMillis = costMillis;
        this.subscribeId = subscribeId;
    }
}
