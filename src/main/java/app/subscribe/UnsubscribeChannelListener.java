/*
 * Drives the unsubscribe exchange for one Subscriber after its subscribe listeners are removed. It
 * resends the unsubscribe each time the channel becomes active. It consumes a SUBSCRIBE reply only
 * while unsubscribeSent is set, dispatching a SubscribeResult labelled UNSUBSCRIBE_ACTION with the
 * elapsed time since the last UnsubscribeRequest event. It removes itself after a successful reply
 * and stays registered after a failure.
 */
package app.subscribe;

import app.connection2.Connection;
import app.subscribe.message.SubscribeResult;
import app.subscribe.message.UnsubscribeRequest;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.conn.core.util.ConnLog;

import java.util.Locale;

class UnsubscribeChannelListener implements ConnectionListener {
    final Connection connection;
    final Subscriber subscriber;
    /**
     * Set from UnsubscribeRequest events, which sendUnsubscribe dispatches right after each send.
     */
    private long startTime;

    UnsubscribeChannelListener(Subscriber subscriber, Connection connection) {
        this.subscriber = subscriber;
        this.connection = connection;
    }

    @Override
    public void onChannelActive() {
        // Sent on every activation until a success removes this listener, so a reconnect retries
        // an unanswered or failed unsubscribe.
        this.subscriber.sendUnsubscribe(this.connection);
    }

    @Override
    public void onChannelInActive() {
        ConnectionListener.super.onChannelInActive();
    }

    @Override
    public void onChannelRead(Packet packet) {
        if (Commands.SUBSCRIBE.equals(packet.cmd) && this.subscriber.unsubscribeSent) {
            // Clearing the flag first keeps a repeated reply from producing a second result.
            this.subscriber.unsubscribeSent = false;
            this.subscriber.timeoutScheduler.cancel();
            boolean success = ConnUtils.isSuccess(packet);
            this.connection.dispatchEvent(new SubscribeResult(Subscriber.UNSUBSCRIBE_ACTION, success, packet.resCode, ConnUtils.now() - this.startTime, this.subscriber.subscribeId));
            if (success) {
                ConnLog.info(this.subscriber.logTag, "unSubscribe success, subscribeID = " + this.subscriber.subscribeId);
                // Removal ends the exchange, so later channel activations send no further
                // unsubscribe.
                this.connection.removeListener(this);
                return;
            }
            ConnLog.warn(this.subscriber.logTag, String.format(Locale.US, "unSubscribe fail, back msg = %s", packet));
        }
    }

    @Override
    public void onShutdown() {
        // Cancels a pending unsubscribe timeout on shutdown.
        this.subscriber.timeoutScheduler.cancel();
    }

    @Override
    public void onUserEvent(Object event) {
        if (event instanceof UnsubscribeRequest) {
            this.startTime = ConnUtils.now();
        }
    }

    @Override
    public void onConnectCanceled(ServerAddress connection, long time) {
        ConnectionListener.super.onConnectCanceled(connection, time);
    }

    @Override
    public void onConnectFailed(Throwable cause, long time) {
        ConnectionListener.super.onConnectFailed(cause, time);
    }

    @Override
    public void onConnectStart() {
        ConnectionListener.super.onConnectStart();
    }

    @Override
    public void onConnectSuccess(ServerAddress connection, long time) {
        ConnectionListener.super.onConnectSuccess(connection, time);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnectionListener.super.onExceptionCaught(cause);
    }
}
