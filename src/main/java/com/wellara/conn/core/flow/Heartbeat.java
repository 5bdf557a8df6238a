/*
 * Starts a repeating heartbeat send on the shared executor when a successful LoginResultEvent
 * arrives. It stops the task when the channel goes or the connection shuts down. All three
 * listener methods are synchronized, so task is read and replaced under a single lock.
 */
package com.wellara.conn.core.flow;

import app.connection.ConnectionManager;
import app.connection2.Connection;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.event.login.LoginResultEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends a heartbeat every interval seconds while logged in. The server answers each; a channel
 * that reads nothing for the read-idle time is closed by the read timeout.
 */
public class Heartbeat implements ConnectionListener {
    private final Connection connection;
    private final int seconds;
    private final UInt16 cmd;
    private ScheduledFuture<?> task;

    public Heartbeat(Connection connection, int seconds, UInt16 cmd) {
        this.connection = connection;
        this.seconds = seconds;
        this.cmd = cmd;
    }

    @Override
    public synchronized void onUserEvent(Object event) {
        if (event instanceof LoginResultEvent && ((LoginResultEvent) event).success) {
            // Any earlier task is stopped first, so a second successful login never leaves two
            // heartbeats running.
            stop();
            // With seconds set to 30, the first send comes 30 s after login, and each later one 30
            // s after the previous run ends.
            task = ConnectionManager.getExecutor().scheduleWithFixedDelay(() ->
                    connection.sendPacket(connection.createPacket(cmd), new Connection.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail(int errCode, Throwable cause) {
                            // A failed send is only logged; the task keeps running.
                            ConnLog.warn("Heartbeat", "heartbeat send failed, code " + errCode);
                        }
                    }), seconds, seconds, TimeUnit.SECONDS);
        }
    }

    private void stop() {
        if (task != null) {
            // cancel(false) lets a send that is already running finish.
            task.cancel(false);
            task = null;
        }
    }

    @Override
    public synchronized void onChannelInActive() {
        stop();
    }

    @Override
    public synchronized void onShutdown() {
        stop();
    }
}
