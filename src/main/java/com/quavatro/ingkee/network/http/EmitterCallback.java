/*
 * Bridges an OkHttp async callback to an Rx emitter. A socket timeout becomes an Rx error, while
 * any other IO failure becomes a failed HttpResponse carrying the exception message. A reply
 * becomes a response with body text and headers. Both non-error paths pass the response through
 * InterceptorChain before onNext and then complete the emitter.
 */
package com.quavatro.ingkee.network.http;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import rx.Emitter;

/**
 * {@link Callback} which forwards callback invocations to an {@link Emitter}.
 */
class EmitterCallback implements Callback {
    final HttpCallOnSubscribe subscriber;
    final Emitter emitter;

    EmitterCallback(HttpCallOnSubscribe subscriber, Emitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override public void onFailure(Call call, IOException e) {
        if (e instanceof SocketTimeoutException) {
            emitter.onError(e);
        } else {
            // The failure result has empty JSON and null headers, and setMessage marks it
            // unsuccessful.
            HttpResponse result = new HttpResponse("", null);
            result.setMessage(e.getMessage());
            emitter.onNext(InterceptorChain.applyInterceptors(result));
            emitter.onCompleted();
        }
    }

    @Override public void onResponse(Call call, Response response) throws IOException {
        String bodyJson = response.body().string();
        HttpResponse result = new HttpResponse(bodyJson, response.headers());
        emitter.onNext(InterceptorChain.applyInterceptors(result));
        emitter.onCompleted();
        response.body().close();
    }

}
