/*
 * Wraps another OkHttp request body so that the bytes it writes pass through a ProgressSink on
 * their way to the real sink, which lets a TransferListener follow the upload. Content type and
 * length come unchanged from the wrapped body. Only writeTo adds the wrapping, and it builds a
 * fresh buffered sink around whatever sink it is given.
 */
package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.http.TransferListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    /**
     * Package-private, so ProgressSink, which is handed this body in wrapSink, can reach the
     * listener.
     */
    final TransferListener listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, TransferListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call gets a wrapper around its own sink (OkHttp may write the body again, to a new
        // sink, on a retry or from an interceptor), so ProgressSink counters start again.
        bufferedSink = Okio.buffer(wrapSink(sink));
        // The wrapped body writes into the buffer rather than into sink directly, so every byte it
        // produces crosses ProgressSink.
        requestBody.writeTo(bufferedSink);
        // Flush pushes bytes still held in the buffer through ProgressSink, so the last progress
        // callback fires.
        bufferedSink.flush();
    }

    /**
     * Rewrite sink
     */
    private Sink wrapSink(Sink sink) {
        return new ProgressSink(this, sink);
    }


}
