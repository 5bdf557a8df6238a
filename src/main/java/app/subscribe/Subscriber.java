/*
 * Manages the subscription for one live id on the shared connection taken from the facade's
 * launcher. subscribe registers an AckHandler and a SubscribeChannelListener, then sends the
 * subscribe at once if a channel exists. unsubscribe removes and cancels both, then registers an
 * UnsubscribeChannelListener that sends the unsubscribe now or on the next active channel. The
 * send helpers pair each packet with a callback that arms the shared timeout timer, then dispatch
 * a request event that the listeners use to time the reply. The ConnectionListener callbacks here
 * only delegate to the interface defaults.
 */
package app.subscribe;

import app.connection.ConnectionManager;
import app.connection2.Connection;
import app.subscribe.ack.AckHandler;
import app.subscribe.message.SubscribeRequest;
import app.subscribe.message.UnsubscribeRequest;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.timer.TimeoutTimer;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.facade.InKeConnFacade;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Subscriber implements ConnectionListener {
    /**
     * The action is the leading UInt16 of the payload; subscribe, unsubscribe and resubscribe all
     * use the SUBSCRIBE command and differ only by this value.
     */
    public static final UInt16 SUBSCRIBE_ACTION = UInt16.of(256);
    public static final UInt16 UNSUBSCRIBE_ACTION = UInt16.of(512);
    public static final UInt16 RESUBSCRIBE_ACTION = UInt16.of(768);
    private volatile AckHandler ackHandler;
    private volatile ConnectionListener channelListener;
    /**
     * identityHashCode tells apart the logs of several subscribers in one process.
     */
    final String logTag = "Subscriber-" + System.identityHashCode(this);
    /**
     * Set when a subscribe send completes and cleared by the reply or the timeout; replies are
     * accepted only while it is true.
     */
    volatile boolean subscribeSent;
    volatile String subscribeId;
    /**
     * Response timeout is the subscribe timeout, in milliseconds.
     */
    final TimeoutTimer timeoutScheduler = new TimeoutTimer(ConnectionManager.getExecutor(), ConnectionManager.getSubscribeTimeout(), TimeUnit.MILLISECONDS);
    /**
     * Counterpart of subscribeSent for the unsubscribe reply; both exchanges use the single
     * timeoutScheduler.
     */
    volatile boolean unsubscribeSent;

    public Subscriber(String liveId) {
        this.subscribeId = liveId;
    }

    private static Connection getConnection() {
        return InKeConnFacade.getInstance().getLauncher().getConnection();
    }

    public void unsubscribe() {
        // Without a connection the call does nothing, leaving any registered listeners in place.
        Connection conn = getConnection();
        if (conn == null) {
            return;
        }
        if (this.channelListener != null) {
            conn.removeListener(this.channelListener);
            this.channelListener = null;
        }
        if (this.ackHandler != null) {
            conn.removeListener(this.ackHandler);
            // The handler is both removed and cancelled so it stops acting for this subscriber.
            this.ackHandler.cancel();
            this.ackHandler = null;
        }
        conn.addListener(new UnsubscribeChannelListener(this, conn));
        // With no channel the send is left to UnsubscribeChannelListener, which sends on the next
        // activation.
        if (conn.hasChannel()) {
            sendUnsubscribe(conn);
        }
    }

    public void subscribe() {
        Connection conn = getConnection();
        if (conn == null) {
            return;
        }
        this.ackHandler = new AckHandler(conn, this);
        conn.addListener(this.ackHandler);
        this.channelListener = new SubscribeChannelListener(this, conn);
        conn.addListener(this.channelListener);
        // With a channel the subscribe goes out now; otherwise SubscribeChannelListener sends it
        // on activation, and the ack handler is started here instead.
        if (conn.hasChannel()) {
            sendSubscribe(conn, SUBSCRIBE_ACTION);
        } else {
            this.ackHandler.start();
        }
    }

    public String getSubscribeId() {
        return this.subscribeId;
    }

    public Packet buildSubscribeRequest(Connection connection, UInt16 action, String subscribeId) {
        Packet packet = connection.createPacket(Commands.SUBSCRIBE);
        packet.payload = SubscribeParams.encode(action, SubscribeParams.of(subscribeId));
        return packet;
    }

    final void sendSubscribe(Connection connection, UInt16 action) {
        ConnLog.info(this.logTag, String.format(Locale.US, "channel active, start subscribe, subscribeID = %s, action = %s", this.subscribeId, action));
        connection.sendPacket(buildSubscribeRequest(connection, action, this.subscribeId), new SubscribeCallback(this, action, connection));
        // The event follows the send so the channel listener records the start time used for the
        // reply's elapsed time.
        connection.dispatchEvent(new SubscribeRequest(this.subscribeId));
    }

    final void sendUnsubscribe(Connection connection) {
        ConnLog.info(this.logTag, String.format(Locale.US, "channel active, start unSubscribe, subscribeID = %s", this.subscribeId));
        connection.sendPacket(buildSubscribeRequest(connection, UNSUBSCRIBE_ACTION, this.subscribeId), new UnsubscribeCallback(this, connection));
        connection.dispatchEvent(new UnsubscribeRequest(this.subscribeId));
    }

    @Override
    public void onChannelActive() {
        ConnectionListener.super.onChannelActive();
    }

    @Override
    public void onChannelInActive() {
        ConnectionListener.super.onChannelInActive();
    }

    @Override
    public void onChannelRead(Packet packet) {
        ConnectionListener.super.onChannelRead(packet);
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

    @Override
    public void onShutdown() {
        ConnectionListener.super.onShutdown();
    }

    @Override
    public void onUserEvent(Object event) {
        ConnectionListener.super.onUserEvent(event);
    }
}
