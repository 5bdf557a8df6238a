/*
 * Wraps one scheduled timeout on an executor; start and cancel share pending under the object's
 * lock.
 */
package com.wellara.conn.core.timer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One pending timeout at a time: start replaces the one before.
 */
public class TimeoutTimer {
    private final ScheduledExecutorService executor;
    private final long timeout;
    private final TimeUnit unit;
    private ScheduledFuture<?> pending;

    public TimeoutTimer(ScheduledExecutorService executor, long timeout, TimeUnit unit) {
        this.executor = executor;
        this.timeout = timeout;
        this.unit = unit;
    }

    public synchronized void start(Runnable onTimeout) {
        cancel();
        pending = executor.schedule(onTimeout, timeout, unit);
    }

    public synchronized void cancel() {
        if (pending != null) {
            // cancel(false) does not stop a callback that is already running, so each callback
            // checks its own state, as AwaitedRequest does with waiting.
            pending.cancel(false);
            pending = null;
        }
    }

    /** The timeout in milliseconds. */
    public long getTimeout() {
        // For example, a timeout of 5 with SECONDS gives 5000.
        return unit.toMillis(timeout);
    }
}
