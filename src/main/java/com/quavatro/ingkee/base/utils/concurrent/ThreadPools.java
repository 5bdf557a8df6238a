/*
 * Lazily builds a single unbounded executor through Suppliers.memoize, so the pool and its threads
 * exist only after the first get(), and every later get() returns that same executor. The three
 * public fields alias one supplier, so they can never hand out different pools.
 */
package com.quavatro.ingkee.base.utils.concurrent;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared worker pool, created on first use. EXECUTOR_SUPPLIER, executor and WORKER_POOL are
 * the same supplier.
 */
public final class ThreadPools {

    /**
     * The SynchronousQueue holds no tasks: each execute hands its task to an idle thread or starts
     * a new one, so a burst of N tasks can mean N threads.
     */
    public static final Supplier<ExecutorService> EXECUTOR_SUPPLIER = Suppliers.memoize(new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            // The counter belongs to this one pool and numbers threads ik-worker-1, ik-worker-2
            // and so on.
            final AtomicInteger count = new AtomicInteger();
            // Grows on demand and lets idle threads go after a minute, as OkHttp's own pool does.
            return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ik-worker-" + count.incrementAndGet());
                    // Daemon threads do not keep the process alive on exit; a task still running
                    // at that point is cut off.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    });

    public static final Supplier<ExecutorService> executor = EXECUTOR_SUPPLIER;

    public static final Supplier<ExecutorService> WORKER_POOL = EXECUTOR_SUPPLIER;

    private ThreadPools() {
    }
}
