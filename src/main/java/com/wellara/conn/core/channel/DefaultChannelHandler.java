/*
 * Keeps at most one pending connect future and one open channel, both volatile so that channel()
 * and isConnecting() can read them without the lock. connect starts a Netty connect under the lock
 * and records it as pending. The future's listener then checks, again under the lock, that it is
 * still the pending one and stores the channel; outside the lock it reports the outcome to the
 * connection. close clears both fields under that same lock, which is how a connect in progress
 * learns it was dropped.
 */
package com.wellara.conn.core.channel;

import app.connection2.Connection;

import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

/**
 * One TCP connect at a time to the address the connection picks.
 */
public class DefaultChannelHandler implements Connector {
    private volatile Channel channel;
    private volatile ChannelFuture pending;

    @Override
    public Channel channel() {
        Channel current = channel;
        ChannelFuture future = pending;
        if (current == null && future != null) {
            // A fast connect can fire channelActive (and the handshake) before the listener below
            // has taken the channel.
            current = future.channel();
        }
        // An inactive channel counts as none, so callers see null once the peer has closed.
        return current != null && current.isActive() ? current : null;
    }

    @Override
    public boolean isConnecting() {
        return pending != null;
    }

    @Override
    public synchronized void close() {
        ChannelFuture future = pending;
        // pending is cleared before the cancel, so the listener, whenever it runs, sees the
        // mismatch and reports the attempt as canceled.
        pending = null;
        if (future != null) {
            future.cancel(false);
            future.channel().close();
        }
        Channel current = channel;
        channel = null;
        if (current != null) {
            current.close();
        }
    }

    @Override
    public void connect(Bootstrap bootstrap, Connection connection) {
        final long start = ConnUtils.now();
        connection.onConnectStart();
        final ServerAddress address = connection.getServerAddress();
        // A null address fails at once with a cost of 0, after onConnectStart, so every start is
        // followed by an outcome.
        if (address == null) {
            connection.onConnectFailed(new InkeConnException("no server address"), 0);
            return;
        }
        final ChannelFuture future;
        // Starting the connect and storing it as pending happen together under the lock, so a
        // close cannot slip in between and miss the new future.
        synchronized (this) {
            future = bootstrap.connect(address.host, address.port);
            pending = future;
        }
        future.addListener(f -> {
            synchronized (this) {
                if (pending != future) {
                    // closed meanwhile
                    future.channel().close();
                    connection.onConnectCanceled(address, ConnUtils.now() - start);
                    return;
                }
                pending = null;
                if (f.isSuccess()) {
                    channel = future.channel();
                }
            }
            // The outcome is reported outside the lock, so a slow connection callback does not
            // hold off close or a new connect.
            long cost = ConnUtils.now() - start;
            // A future cancelled through Netty without close still reports canceled. isSuccess is
            // false in that case, so this check only separates cancellation from failure.
            if (f.isCancelled()) {
                connection.onConnectCanceled(address, cost);
            } else if (f.isSuccess()) {
                connection.onConnectSuccess(address, cost);
            } else {
                connection.onConnectFailed(f.cause(), cost);
            }
        });
    }
}
