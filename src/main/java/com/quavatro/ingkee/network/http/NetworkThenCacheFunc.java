/*
 * Rx predicate on parsed results: it passes exactly those whose isSuccess flag is set, whatever
 * their source, and drops a failed result.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.responser.AbstractResponser;

import rx.functions.Func1;

/**
 * Takes the network result when it succeeded, else the cached one.
 */
final class NetworkThenCacheFunc<T extends AbstractResponser> implements Func1<T, Boolean> {
    final RequestExecutor executor;

    NetworkThenCacheFunc(RequestExecutor executor) {
        this.executor = executor;
    }

    @Override
    public Boolean call(T responser) {
        return responser.isSuccess();
    }
}
