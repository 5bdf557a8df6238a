/*
 * Send-completion callback for an unsubscribe packet: a failed send is only logged, while a
 * successful one sets unsubscribeSent and arms the subscriber's timeout timer.
 */
package app.subscribe;

import app.connection2.Connection;

import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.util.ConnLog;

import java.util.Locale;

class UnsubscribeCallback implements Connection.Callback {
    final Subscriber subscriber;
    final Connection connection;

    UnsubscribeCallback(Subscriber subscriber, Connection connection) {
        this.subscriber = subscriber;
        this.connection = connection;
    }

    @Override
    public void onFail(int code, Throwable cause) {
        ConnLog.error(this.subscriber.logTag, String.format(Locale.US, "unSubscribe send fail, subscribeID = %s", this.subscriber.subscribeId), cause);
    }

    @Override
    public void onSuccess() {
        // UnsubscribeChannelListener ignores SUBSCRIBE replies until this flag is set.
        this.subscriber.unsubscribeSent = true;
        ConnLog.info(this.subscriber.logTag, String.format(Locale.US, "unSubscribe send success, subscribeID = %s", this.subscriber.subscribeId));
        this.subscriber.timeoutScheduler.start(new Runnable() {
            @Override
            public void run() {
                // A timeout clears the flag so a late reply is ignored, then dispatches a
                // TimeoutEvent with the configured timeout; the listener stays registered and
                // resends on the next active channel.
                UnsubscribeCallback.this.subscriber.unsubscribeSent = false;
                ConnLog.warn(UnsubscribeCallback.this.subscriber.logTag, String.format(Locale.US, "unSubscribe timeout, subscribeID = %s", UnsubscribeCallback.this.subscriber.subscribeId));
                connection.dispatchEvent(new TimeoutEvent(2, UnsubscribeCallback.this.subscriber.timeoutScheduler.getTimeout()));
            }
        });
    }
}
