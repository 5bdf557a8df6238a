/*
 * Zero-length request body: contentLength 0 sends Content-Length: 0, writeTo writes nothing, and
 * the media type is application/json without a charset.
 */
package com.quavatro.ingkee.network.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * The body of request type 7 (HttpWorkerWrapper.postEmptyBody): no bytes.
 */
final class StreamRequestBody extends RequestBody {
    final RequestExecutor executor;

    StreamRequestBody(RequestExecutor executor) {
        this.executor = executor;
    }

    @Override
    public MediaType contentType() {
        return HttpRequestFactory.MEDIA_TYPE_DEFAULT;
    }

    @Override
    public long contentLength() {
        return 0;
    }

    @Override
    public void writeTo(BufferedSink sink) {
    }
}
