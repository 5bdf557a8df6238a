/*
 * Rx predicate that judges a reply by its source and, for cached replies, by the age of its
 * timestamp against currentTimeMillis.
 */
package com.quavatro.ingkee.network.http;

import app.http.request.RequestDefinition;

import rx.functions.Func1;

/**
 * Accepts a cached reply younger than the request's cache timeout, and any network reply.
 */
final class CacheOrNetworkFunc implements Func1<HttpResponse, Boolean> {
    final RequestExecutor executor;
    final RequestDefinition definition;

    CacheOrNetworkFunc(RequestExecutor executor, RequestDefinition definition) {
        this.executor = executor;
        this.definition = definition;
    }

    @Override
    public Boolean call(HttpResponse response) {
        if (!response.fromCache) {
            return true;
        }
        // E.g. with a timeout of 60000: a reply stamped 30 s ago passes and one stamped 90 s ago
        // fails; a timeout of 0 rejects any reply stamped at or before now.
        return System.currentTimeMillis() - response.timestamp < definition.getCacheTimeout();
    }
}
