/*
 * Asks the connection to reconnect every time the channel becomes inactive, whatever the cause.
 */
package com.wellara.conn.core.flow;

import app.connection2.Connection;

import com.wellara.conn.core.ConnectionListener;

/**
 * A lost channel connects again through the reconnect policy.
 */
public class ReconnectHandler implements ConnectionListener {
    private final Connection connection;

    public ReconnectHandler(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void onChannelInActive() {
        connection.reconnect("channel inactive");
    }
}
