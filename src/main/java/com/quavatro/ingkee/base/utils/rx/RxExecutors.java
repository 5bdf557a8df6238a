/*
 * Holds one computation worker, created when the class loads and shared by every caller; tasks
 * scheduled on a single worker run one after another.
 */
package com.quavatro.ingkee.base.utils.rx;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class RxExecutors {

    /**
     * A worker on RxJava's computation scheduler, for periodic background jobs.
     */
    public static final Scheduler.Worker Computation = Schedulers.computation().createWorker();

    private RxExecutors() {
    }
}
