/*
 * Rx source for the cache branch of a request. On each subscription it reads the cache
 * synchronously, on the subscribing thread, through executor.parseCache with the definition's
 * cache key.
 */
package com.quavatro.ingkee.network.http;

import app.http.request.RequestDefinition;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits the cached reply of the request (empty when there is none), then completes.
 */
final class CacheReadOnSubscribe implements Observable.OnSubscribe<HttpResponse> {
    final RequestExecutor executor;
    final RequestDefinition definition;

    CacheReadOnSubscribe(RequestExecutor executor, RequestDefinition definition) {
        this.executor = executor;
        this.definition = definition;
    }

    @Override
    public void call(Subscriber<? super HttpResponse> subscriber) {
        HttpResponse response;
        // A RuntimeException from the read becomes onError instead of escaping the subscribe call.
        try {
            response = executor.parseCache(definition.getCacheKey());
        } catch (RuntimeException e) {
            subscriber.onError(e);
            return;
        }
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }
    }
}
