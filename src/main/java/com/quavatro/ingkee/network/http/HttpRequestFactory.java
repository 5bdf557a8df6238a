/*
 * Static factory that turns a method, URL, body and headers into a cold Observable on the shared
 * OkHttp client from HttpClientHolder. get, post and upload differ only in the HTTP method and all
 * go through send, which applies the headers and wraps the call in HttpCallOnSubscribe. Downloads
 * bypass Rx: createCall enqueues at once and reports through a TransferListener.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.priority.Priority;
import com.quavatro.ingkee.network.http.retry.RetryPolicy;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;

/**
 * Builds the OkHttp calls of RequestExecutor on the shared client. Each Observable sends its call
 * when subscribed and emits one HttpResponse; a transport failure other than a timeout arrives as
 * a response with success false (EmitterCallback), a timeout as an error, which is retried when
 * retry is set.
 */
public final class HttpRequestFactory {

    /**
     * MEDIA_TYPE_JSON names the UTF-8 charset; MEDIA_TYPE_DEFAULT, used for the empty body, does
     * not.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_DEFAULT = MediaType.parse("application/json");

    private HttpRequestFactory() {
    }

    public static Observable<HttpResponse> get(String url, LinkedHashMap<String, String> headers, boolean retry,
                                               RetryPolicy retryPolicy, Priority priority) {
        return send(new Request.Builder().url(url).get(), headers, retry, retryPolicy);
    }

    public static Observable<HttpResponse> post(String url, RequestBody body, LinkedHashMap<String, String> headers,
                                                boolean retry, RetryPolicy retryPolicy, Priority priority) {
        return send(new Request.Builder().url(url).post(body), headers, retry, retryPolicy);
    }

    public static Observable<HttpResponse> upload(String url, RequestBody body, LinkedHashMap<String, String> headers,
                                                  boolean retry, RetryPolicy retryPolicy, Priority priority) {
        // upload uses PUT, with the same header and retry handling as get and post.
        return send(new Request.Builder().url(url).put(body), headers, retry, retryPolicy);
    }

    /**
     * Starts downloading url into the file at filePath; the listener hears the progress and a
     * transport failure.
     */
    public static Call createCall(String url, String filePath, TransferListener listener) {
        // newBuilder keeps the shared client's settings and connection pool but adds the progress
        // network interceptor to this download only, so other requests are not affected.
        OkHttpClient client = HttpClientHolder.getClient().newBuilder()
                .addNetworkInterceptor(new ProgressInterceptor(listener))
                .build();
        Call call = client.newCall(new Request.Builder().url(url).build());
        // enqueue runs the download asynchronously; the returned Call lets the caller cancel it.
        call.enqueue(new FileDownloadCallback(listener, filePath));
        return call;
    }

    private static Observable<HttpResponse> send(Request.Builder builder, Map<String, String> headers,
                                                 boolean retry, final RetryPolicy retryPolicy) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Null names or values are skipped, and header() replaces any earlier value with
                // the same name.
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        OkHttpClient client = HttpClientHolder.getClient();
        // BUFFER keeps emitted responses queued until the downstream requests them.
        Observable<HttpResponse> observable = Observable.create(
                new HttpCallOnSubscribe(client, client.newCall(builder.build())), Emitter.BackpressureMode.BUFFER);
        // Without retry or a policy the observable is returned as is, so a timeout error reaches
        // the subscriber at once.
        if (!retry || retryPolicy == null) {
            return observable;
        }
        return observable.retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> errors) {
                return errors.flatMap(new Func1<Throwable, Observable<?>>() {
                    // retries is created per subscription of the retry handler and counts the
                    // errors seen so far.
                    private int retries;

                    @Override
                    public Observable<?> call(Throwable error) {
                        // E.g. with getMaxRetries() of 2, the first and second errors wait
                        // getRetryDelay(1) and getRetryDelay(2) ms and then resubscribe; the third
                        // error is passed on and ends the chain.
                        if (++retries > retryPolicy.getMaxRetries()) {
                            return Observable.error(error);
                        }
                        return Observable.timer(retryPolicy.getRetryDelay(retries), TimeUnit.MILLISECONDS);
                    }
                });
            }
        });
    }
}
