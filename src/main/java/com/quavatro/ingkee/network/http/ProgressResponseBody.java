/*
 * Response body wrapper that counts bytes as the caller reads them. Type and length come from the
 * wrapped body, and the counting source is built once and reused.
 */
package com.quavatro.ingkee.network.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports to the listener how much of the body has been read, on the reading thread.
 */
final class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final TransferListener listener;
    private BufferedSource source;

    ProgressResponseBody(ResponseBody body, TransferListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The stream is wrapped once, on the first source() call, and the clock for the speed
        // starts then, not when the request was sent.
        if (source == null) {
            final long start = System.currentTimeMillis();
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long done;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    if (read != -1) {
                        done += read;
                    }
                    long total = contentLength();
                    long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000);
                    // E.g. 512 of 2048 bytes after 2.5 s gives fraction 0.25, 2 whole seconds and
                    // a speed of 256 bytes/s. An unknown length (0 or less) gives fraction 0, and
                    // the final -1 read reports again with done unchanged.
                    listener.onProgress(done, total, total > 0 ? done * 1.0f / total : 0f, done / seconds);
                    return read;
                }
            });
        }
        return source;
    }
}
