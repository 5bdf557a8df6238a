/*
 * Schedules reconnects on the shared executor with a growing delay, and resets that delay after a
 * successful login. bind stores the connection and registers this object as its listener, so bind
 * must run before schedule. schedule, the login handler and shutdown all read and change nextDelay
 * and pending under this object's lock; pending holds the one reconnect that may be waiting.
 */
package com.wellara.conn.core.common;

import app.connection.ConnectionManager;
import app.connection2.Connection;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.event.login.LoginResultEvent;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reconnects after a delay that starts at base and grows by factor up to cap; a successful login
 * starts it over. One reconnect is pending at a time.
 */
public class BackoffPolicy implements ReconnectPolicy, ConnectionListener {
    private final long baseMillis;
    private final float factor;
    private final long capMillis;
    private long nextDelay;
    private Connection connection;
    private ScheduledFuture<?> pending;

    public BackoffPolicy(long baseMillis, float factor, long capMillis) {
        this.baseMillis = baseMillis;
        this.factor = factor;
        this.capMillis = capMillis;
        this.nextDelay = baseMillis;
    }

    @Override
    public void bind(Connection connection) {
        this.connection = connection;
        connection.addListener(this);
    }

    @Override
    public synchronized void schedule(String reason) {
        // A shut-down connection never reconnects. A request that comes while a reconnect is
        // already waiting is dropped, not queued, so repeated losses neither stack reconnects nor
        // push the delay further.
        if (connection.isShutdown() || (pending != null && !pending.isDone())) return;
        long delay = nextDelay;
        // The delay grows here, ready for the next call. With base 1000, factor 2 and cap 30000,
        // the delays run 1000, 2000, 4000, 8000, 16000, then 30000 from then on, since 16000 * 2 =
        // 32000 is capped.
        nextDelay = Math.min((long) (nextDelay * factor), capMillis);
        pending = ConnectionManager.getExecutor().schedule(() -> {
            // No longer pending once it runs: a connect that fails at once may schedule the next.
            synchronized (this) {
                pending = null;
            }
            connection.connect("reconnect after " + delay + " ms, " + reason);
        }, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void onUserEvent(Object event) {
        if (event instanceof LoginResultEvent && ((LoginResultEvent) event).success) {
            nextDelay = baseMillis;
        }
    }

    @Override
    public synchronized void onShutdown() {
        // cancel(false) stops a reconnect that has not started yet, but does not interrupt one
        // already running.
        if (pending != null) pending.cancel(false);
    }
}
