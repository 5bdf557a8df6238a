/*
 * The session factory that each facade config builder installs into the connection config. Every
 * create call wraps the given parameters in a new handshake connection. It then attaches a channel
 * handler and listeners according to the builder's current settings.
 */
package com.wellara.facade;

import app.push.PushManager;
import app.connection2.Connection;
import app.connection2.HandshakeConnection;
import app.connection2.SessionFactory;
import conn.stats.ConnectionStats;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.channel.AltChannelHandler;
import com.wellara.conn.core.channel.DefaultChannelHandler;
import com.wellara.conn.core.uint.ULong;

class ConnectionFactory implements SessionFactory {

    final InKeConnFacade.ConnConfigBuilder builder;

    ConnectionFactory(InKeConnFacade.ConnConfigBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Connection create(ULong params) {
        Connection rawConn = new HandshakeConnection(params);
        // The builder's useAltChannel and listeners fields are read on every call, so builder
        // changes made after start still affect later connections.
        rawConn.setConnector(builder.useAltChannel ? new AltChannelHandler() : new DefaultChannelHandler());
        rawConn.addListener(new ConnectionStats("Connection"));
        // The push manager singleton is pointed at the newest connection and also listens to it.
        // It is added after the stats listener and before any builder listeners.
        PushManager pm = PushManager.getInstance();
        pm.setConnection(rawConn);
        rawConn.addListener(pm);
        if (builder.listeners != null) {
            for (ConnectionListener listener : builder.listeners) {
                rawConn.addListener(listener);
            }
        }
        return rawConn;
    }
}
