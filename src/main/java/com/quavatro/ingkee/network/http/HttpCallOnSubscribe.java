/*
 * Rx subscribe action that runs an OkHttp request asynchronously for each subscription. The stored
 * call serves as a template: each subscription registers cancellation first, then copies the
 * request into a new call and enqueues it with an EmitterCallback.
 */
package com.quavatro.ingkee.network.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import rx.Emitter;
import rx.functions.Action1;

public class HttpCallOnSubscribe implements Action1<Emitter<HttpResponse>> {

    Call activeCall;
    private OkHttpClient client;

    public HttpCallOnSubscribe(OkHttpClient client, Call activeCall) {
        this.activeCall = activeCall;
        this.client = client;
    }

    @Override
    public void call(Emitter<HttpResponse> emitter) {
        Callback callback = new EmitterCallback(this, emitter);
        emitter.setCancellation(new CallCancellation(this));
        activeCall = client.newCall(activeCall.request());
        activeCall.enqueue(callback);
    }
}
