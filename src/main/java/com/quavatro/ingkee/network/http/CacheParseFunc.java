/*
 * Rx predicate on a cache reply: a null or empty resultJson fails, so a missing cache entry emits
 * nothing further.
 */
package com.quavatro.ingkee.network.http;

import android.text.TextUtils;

import rx.functions.Func1;

/**
 * Lets through only a cache read that found a body.
 */
final class CacheParseFunc implements Func1<HttpResponse, Boolean> {
    final RequestExecutor executor;

    CacheParseFunc(RequestExecutor executor) {
        this.executor = executor;
    }

    @Override
    public Boolean call(HttpResponse response) {
        return !TextUtils.isEmpty(response.resultJson);
    }
}
