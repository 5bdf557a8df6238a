/*
 * Rx side-effect step. The static callback is read once into a local, so a change or clear between
 * the null check and the call cannot lead to a call on null.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.responser.AbstractResponser;

import rx.functions.Action1;

/**
 * Hands each result to the process-wide RequestExecutor.responseCallback, when one is set.
 */
final class ResultConvertFunc<T extends AbstractResponser> implements Action1<T> {
    final RequestExecutor executor;

    ResultConvertFunc(RequestExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void call(T responser) {
        RequestExecutor.OnResponseCallback callback = RequestExecutor.responseCallback;
        if (callback != null) {
            callback.onResponse(responser);
        }
    }
}
