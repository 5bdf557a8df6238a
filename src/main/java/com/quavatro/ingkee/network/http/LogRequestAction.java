/*
 * Rx filter placed before sending: it drops a null definition and logs the URL and parameters at
 * debug level under "IKNetwork".
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import app.http.request.RequestDefinition;

import rx.functions.Func1;

/**
 * Logs each request before it is sent; lets every built definition through.
 */
final class LogRequestAction implements Func1<RequestDefinition, Boolean> {
    final RequestExecutor executor;

    LogRequestAction(RequestExecutor executor) {
        this.executor = executor;
    }

    @Override
    public Boolean call(RequestDefinition definition) {
        if (definition == null) {
            return false;
        }
        Log.d("IKNetwork", "request: " + definition.getUrl() + " params: " + definition.getParams());
        return true;
    }
}
