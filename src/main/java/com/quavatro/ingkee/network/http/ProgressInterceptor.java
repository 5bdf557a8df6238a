/*
 * OkHttp interceptor that lets the request proceed, then replaces the response body with a
 * ProgressResponseBody tied to the listener. newBuilder keeps the status and headers as they were.
 */
package com.quavatro.ingkee.network.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

final class ProgressInterceptor implements Interceptor {

    final TransferListener listener;

    ProgressInterceptor(TransferListener listener) {
        this.listener = listener;
    }

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        Response.Builder builder = originalResponse.newBuilder();
        builder.body(new ProgressResponseBody(originalResponse.body(), listener));
        return builder.build();
    }
}
