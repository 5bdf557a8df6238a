/*
 * Listens for result events and reconnects only after a failed handshake or a failed login;
 * successful results cause no action.
 */
package com.wellara.conn.core.flow;

import app.connection2.Connection;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.event.login.LoginResultEvent;

/**
 * A failed handshake or login drops the channel and connects again.
 */
public class FailureHandler implements ConnectionListener {
    private final Connection connection;

    public FailureHandler(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void onUserEvent(Object event) {
        // Each failure passes its own reason to reconnect, so the log shows which step failed.
        if (event instanceof HandshakeResultEvent && !((HandshakeResultEvent) event).success) {
            connection.reconnect("handshake failed");
        } else if (event instanceof LoginResultEvent && !((LoginResultEvent) event).success) {
            connection.reconnect("login failed");
        }
    }
}
