/*
 * Pairs an OkHttp RequestBody with a TransferListener in a new ProgressRequestBody. ProgressSink
 * reads the content length and the listener from that object.
 */
package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.http.TransferListener;

import okhttp3.RequestBody;

public class RequestBodyFactory {

    public static ProgressRequestBody create(RequestBody requestBody, TransferListener ingkeeTransferListener) {
        return new ProgressRequestBody(requestBody, ingkeeTransferListener);
    }
}
