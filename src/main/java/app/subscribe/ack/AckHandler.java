/*
 * Watches subscribe results for its subscriber and, when one is refused, schedules a single
 * delayed resubscribe on a shared-executor timer. Events count only between start and cancel. The
 * timer task checks the started flag and the channel again before sending, so nothing is sent
 * after a cancel or a lost channel.
 */
package app.subscribe.ack;

import app.connection.ConnectionManager;
import app.connection2.Connection;
import app.subscribe.Subscriber;
import app.subscribe.message.SubscribeResult;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.timer.TimeoutTimer;
import com.wellara.conn.core.util.ConnLog;

import java.util.concurrent.TimeUnit;

/**
 * Once started, a subscribe of its Subscriber that the server refuses is sent again (as a
 * resubscribe) after the subscribe time, while the channel is up; cancel stops it.
 */
public class AckHandler implements ConnectionListener {
    private final Connection connection;
    private final Subscriber subscriber;
    /**
     * The delay is the subscribe timeout in milliseconds, read once when the handler is built.
     */
    private final TimeoutTimer retryTimer = new TimeoutTimer(ConnectionManager.getExecutor(), ConnectionManager.getSubscribeTimeout(), TimeUnit.MILLISECONDS);
    /**
     * Volatile because the timer task reads it on the executor, while start and cancel may run on
     * other threads.
     */
    private volatile boolean started;

    public AckHandler(Connection connection, Subscriber subscriber) {
        this.connection = connection;
        this.subscriber = subscriber;
    }

    public void start() {
        started = true;
    }

    public void cancel() {
        started = false;
        retryTimer.cancel();
    }

    @Override
    public void onUserEvent(Object event) {
        if (!started || !(event instanceof SubscribeResult)) return;
        SubscribeResult result = (SubscribeResult) event;
        // Unsubscribe results never cause a retry. Neither do results for any other id, including
        // an earlier id of this subscriber.
        if (result.success || Subscriber.UNSUBSCRIBE_ACTION.equals(result.action)
                || !subscriber.getSubscribeId().equals(result.subscribeId)) return;
        retryTimer.start(() -> {
            if (!started || !connection.hasChannel()) return;
            // Read again when the timer fires, so the resubscribe uses the id that is current at
            // that moment.
            String id = subscriber.getSubscribeId();
            connection.sendPacket(subscriber.buildSubscribeRequest(connection, Subscriber.RESUBSCRIBE_ACTION, id), new Connection.Callback() {
                @Override
                public void onSuccess() {
                    ConnLog.info("AckHandler", "resubscribe sent, subscribeID = " + id);
                }

                @Override
                public void onFail(int errCode, Throwable cause) {
                    // A failed send is only logged; another retry comes only from a later refused
                    // result.
                    ConnLog.logError("AckHandler", "resubscribe send failed, subscribeID = " + id, cause);
                }
            });
        });
    }

    @Override
    public void onShutdown() {
        cancel();
    }
}
