/*
 * Base of the handshake and the login. sendAwaited starts the timer and sends the packet; the
 * volatile waiting flag keeps a late timeout or a late answer from finishing a request that has
 * already ended. A subclass must set timer before sendAwaited, check each read with isAnswer, and
 * report its result through finish. A lost channel or a shutdown clears the wait and cancels the
 * timer without calling finish, so no result event follows.
 */
package com.wellara.conn.core.flow;

import app.connection2.Connection;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.timer.TimeoutTimer;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;

/**
 * A request whose answer is awaited: no answer within the timer, or a failed send, finishes it as
 * failed; the channel going ends the wait.
 */
abstract class AwaitedRequest implements ConnectionListener {
    final Connection connection;
    private final String tag;
    private final String name;
    private final int timeoutType;
    /**
     * Package-private so that subclasses create it: Handshake in its constructor, LoginFlow on its
     * first start. It stays null until then.
     */
    TimeoutTimer timer;
    private volatile boolean waiting;

    AwaitedRequest(Connection connection, String tag, String name, int timeoutType) {
        this.connection = connection;
        this.tag = tag;
        this.name = name;
        this.timeoutType = timeoutType;
    }

    abstract void finish(boolean success);

    void sendAwaited(Packet packet) {
        // Set before the timer starts and before the send, so an answer read right after sending
        // is accepted.
        waiting = true;
        timer.start(() -> {
            if (!waiting) return;
            waiting = false;
            ConnLog.warn(tag, name + " timeout");
            // Listeners get the TimeoutEvent before the failed result.
            connection.dispatchEvent(new TimeoutEvent(timeoutType, timer.getTimeout()));
            finish(false);
        });
        connection.sendPacket(packet, new Connection.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int errCode, Throwable cause) {
                ConnLog.logError(tag, name + " send failed, code " + errCode, cause);
                timer.cancel();
                waiting = false;
                finish(false);
            }
        });
    }

    /** True once for the answer to the awaited request (of cmd); the wait ends then. */
    boolean isAnswer(Packet packet, UInt16 cmd) {
        if (!cmd.equals(packet.cmd) || !waiting) return false;
        // Cleared before the timer is cancelled, so a timeout firing at this moment finds waiting
        // false and does nothing.
        waiting = false;
        timer.cancel();
        return true;
    }

    @Override
    public void onChannelInActive() {
        waiting = false;
        // timer can still be null if LoginFlow never started.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onShutdown() {
        onChannelInActive();
    }
}
