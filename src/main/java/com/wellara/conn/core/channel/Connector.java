/*
 * Contract for an object that owns at most one channel for a Connection. connect starts an
 * attempt, channel and isConnecting report on it, and close ends both.
 */
package com.wellara.conn.core.channel;

import app.connection2.Connection;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;

/**
 * Opens a Connection's channel and holds it.
 */
public interface Connector {
    /** The open channel, or null. */
    Channel channel();

    /**
     * True from the start of a connect until its outcome has been handled.
     */
    boolean isConnecting();

    /** Closes the channel and drops a connect in progress. */
    void close();

    /** Connects to connection.getServerAddress() and reports the outcome to the connection. */
    void connect(Bootstrap bootstrap, Connection connection);
}
