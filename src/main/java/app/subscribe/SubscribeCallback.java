/*
 * Send-completion callback for a subscribe packet: a failed send is only logged, while a
 * successful one marks the subscriber as awaiting a reply and arms its response timer.
 */
package app.subscribe;

import app.connection2.Connection;

import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;

import java.util.Locale;

class SubscribeCallback implements Connection.Callback {
    final Subscriber subscriber;
    final UInt16 action;
    final Connection connection;

    SubscribeCallback(Subscriber subscriber, UInt16 action, Connection connection) {
        this.subscriber = subscriber;
        this.action = action;
        this.connection = connection;
    }

    @Override
    public void onFail(int code, Throwable cause) {
        ConnLog.error(this.subscriber.logTag, String.format(Locale.US, "subscribe send fail, subscribeID = %s, action = %s", this.subscriber.subscribeId, this.action), cause);
    }

    @Override
    public void onSuccess() {
        // Set before the timer starts; SubscribeChannelListener ignores SUBSCRIBE replies while
        // this flag is false.
        this.subscriber.subscribeSent = true;
        ConnLog.info(this.subscriber.logTag, String.format(Locale.US, "subscribe send success, subscribeID = %s, action = %s", this.subscriber.subscribeId, this.action));
        this.subscriber.timeoutScheduler.start(new Runnable() {
            @Override
            public void run() {
                // On timeout the flag is cleared, so a late reply is ignored, and a TimeoutEvent
                // carrying the configured timeout is dispatched on the connection.
                SubscribeCallback.this.subscriber.subscribeSent = false;
                ConnLog.warn(SubscribeCallback.this.subscriber.logTag, String.format(Locale.US, "subscribe timeout, subscribeID = %s, action = %s", SubscribeCallback.this.subscriber.subscribeId, action));
                connection.dispatchEvent(new TimeoutEvent(2, SubscribeCallback.this.subscriber.timeoutScheduler.getTimeout()));
            }
        });
    }
}
