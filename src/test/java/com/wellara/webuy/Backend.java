/*
 * Keeps one process-wide ApiServer, started lazily on a free port, whose out-of-HTTP lines collect
 * in sent. Every start() call also repoints service info's public host at that server.
 * startConnServer makes a new connection server on each call and has the back end's connection
 * config name it. last() searches the collected lines newest first.
 */
package com.wellara.webuy;

import com.obronix.common.newconnection.api.NewConnConfigRefreshExecutor;
import com.obronix.common.serviceinfo.ServiceInfoStorage;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ApiServer;
import server.ConnConfigEndpoint;
import server.conn.ConnServer;

/**
 * The stand-in back end for tests: started once on a free port, with service info pointed at it (the
 * host that Dart's "build" call gives the app). Lines the back end sends outside HTTP are kept.
 */
public final class Backend {
    /**
     * Copy-on-write, so the server's threads can append while a test iterates.
     */
    public static final List<String> sent = new CopyOnWriteArrayList<>();
    private static ApiServer server;

    private Backend() {
    }

    public static synchronized ApiServer start() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
            // Set only once with the server, so every line it ever sends lands in the same list.
            server.setOutbox(sent::add);
        }
        // Runs on every call, not only the first, so each test starts with the host pointed at
        // this server again.
        ServiceInfoStorage.setPublicHost(server.url(""));
        return server;
    }

    /**
     * A long-connection server on a free port, named by the back end's connection config. The
     * config's refresh loop is process-wide and Robolectric drops its pending run between tests.
     */
    public static ConnServer startConnServer() throws Exception {
        ConnServer server = new ConnServer(0).start();
        ConnConfigEndpoint.setAddress(server.getAddress());
        // Clears the scheduling flag so the next refresh can schedule again after a pending run
        // was dropped.
        ReflectionHelpers.setField(NewConnConfigRefreshExecutor.getInstance(), "isScheduling", false);
        return server;
    }

    /** The latest line that starts with prefix, without the prefix; null if none. */
    public static String last(String prefix) {
        // Walks backwards so the newest match wins: with lines "a=1" then "a=2" and prefix "a=",
        // it returns "2".
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).startsWith(prefix)) {
                return sent.get(i).substring(prefix.length());
            }
        }
        return null;
    }
}
