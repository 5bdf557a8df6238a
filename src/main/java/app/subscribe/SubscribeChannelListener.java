/*
 * Drives the subscribe exchange on the connection for one Subscriber. Each time the channel
 * becomes active it sends a subscribe, and it sends a resubscribe instead once the channel has
 * gone inactive before. A SUBSCRIBE reply is consumed only while subscribeSent is set. That reply
 * stops the timeout and dispatches a SubscribeResult with the action used, the result code and the
 * time since the last SubscribeRequest event.
 */
package app.subscribe;

import app.connection2.Connection;
import app.subscribe.message.SubscribeRequest;
import app.subscribe.message.SubscribeResult;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.conn.core.util.ConnLog;

import java.util.Locale;

class SubscribeChannelListener implements ConnectionListener {
    final Subscriber subscriber;
    final Connection connection;
    private UInt16 action = Subscriber.SUBSCRIBE_ACTION;
    /**
     * Set on the first inactive channel and never cleared, so every later activation resubscribes.
     */
    private boolean channelClosed;
    /**
     * Set when a SubscribeRequest event reaches onUserEvent; sendSubscribe dispatches one right
     * after each subscribe send.
     */
    private long startTime;

    SubscribeChannelListener(Subscriber subscriber, Connection connection) {
        this.subscriber = subscriber;
        this.connection = connection;
    }

    @Override
    public void onChannelActive() {
        // once the channel has been lost, the next subscribe is sent as a resubscribe
        this.action = this.channelClosed ? Subscriber.RESUBSCRIBE_ACTION : Subscriber.SUBSCRIBE_ACTION;
        this.subscriber.sendSubscribe(this.connection, this.action);
    }

    @Override
    public void onChannelInActive() {
        this.channelClosed = true;
    }

    @Override
    public void onChannelRead(Packet packet) {
        if (Commands.SUBSCRIBE.equals(packet.cmd) && this.subscriber.subscribeSent) {
            // Clearing the flag first makes a duplicate reply, or one after the timeout, fall
            // through without a second result.
            this.subscriber.subscribeSent = false;
            this.subscriber.timeoutScheduler.cancel();
            boolean success = ConnUtils.isSuccess(packet);
            // The result carries this.action, so a resubscribe reply is labelled as one; e.g.
            // startTime 1000 and now 1250 report 250.
            this.connection.dispatchEvent(new SubscribeResult(this.action, success, packet.resCode, ConnUtils.now() - this.startTime, this.subscriber.subscribeId));
            if (success) {
                ConnLog.info(this.subscriber.logTag, "subscribe success, prepared for business. Oh Ye!, subscribeID = " + this.subscriber.subscribeId);
            } else {
                // A failed reply is only logged and reported; no new subscribe goes out until the
                // channel becomes active again.
                ConnLog.warn(this.subscriber.logTag, String.format(Locale.US, "subscribe fail, back msg = %s", packet));
            }
        }
    }

    @Override
    public void onShutdown() {
        // Stops a pending subscribe timeout so it cannot fire after shutdown.
        this.subscriber.timeoutScheduler.cancel();
    }

    @Override
    public void onUserEvent(Object event) {
        if (event instanceof SubscribeRequest) {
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
