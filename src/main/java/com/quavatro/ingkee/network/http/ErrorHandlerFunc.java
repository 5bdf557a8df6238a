/*
 * Rx error-to-value step, so the chain ends with a normal result instead of onError.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import com.quavatro.ingkee.network.http.responser.AbstractResponser;

import rx.functions.Func1;

/**
 * Turns an error of the chain (a timeout, a request that could not be built) into a failed
 * responser with code -1 and the error's message.
 */
final class ErrorHandlerFunc<T extends AbstractResponser> implements Func1<Throwable, T> {
    final RequestExecutor executor;
    final T responser;

    ErrorHandlerFunc(RequestExecutor executor, T responser) {
        this.executor = executor;
        this.responser = responser;
    }

    @Override
    public T call(Throwable error) {
        Log.e("IKNetwork", "request failed: " + error, error);
        // The same responser instance given to the constructor is changed and returned on every
        // call, not a copy.
        responser.setSuccess(false);
        responser.setErrorCode(-1);
        // A Throwable without a message gives the text "null".
        responser.setErrorMessage(String.valueOf(error.getMessage()));
        return responser;
    }
}
