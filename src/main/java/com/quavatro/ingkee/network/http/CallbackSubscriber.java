/*
 * Rx terminal action bridging a chain's results to the deprecated RequestCallback interface. It
 * runs the callback on the thread that delivers the result, and each result gets exactly one of
 * the two calls.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.responser.AbstractResponser;

import rx.functions.Action1;

/**
 * Reports each result to the request's callback: onSuccess when the responser parsed a success,
 * else onError with its code and message. A null callback is skipped.
 */
final class CallbackSubscriber<T extends AbstractResponser> implements Action1<T> {
    final RequestExecutor executor;
    final RequestCallback<T> callback;

    CallbackSubscriber(RequestExecutor executor, RequestCallback<T> callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void call(T responser) {
        if (callback == null) {
            return;
        }
        // Success is decided by the responser's own isSuccess flag, set earlier by parsing or by
        // ErrorHandlerFunc.
        if (responser.isSuccess()) {
            callback.onSuccess(responser);
        } else {
            callback.onError(responser.getErrorCode(), responser.getErrorMessage());
        }
    }
}
