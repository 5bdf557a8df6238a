/*
 * Runs where its sink posts it and reports bytes written, total length, fraction done and speed to
 * the request body's listener. For example, 512 bytes of 2048 gives 0.25.
 */
package com.quavatro.ingkee.network.upload;

class ProgressRunnable implements Runnable {
    final ProgressSink sink;
    final long totalBytesWritten;
    final long speed;

    ProgressRunnable(ProgressSink sink, long totalBytesWritten, long speed) {
        this.sink = sink;
        this.totalBytesWritten = totalBytesWritten;
        this.speed = speed;
    }

    @Override
    public void run() {
        sink.requestBody.listener.onProgress(totalBytesWritten, sink.contentLength, totalBytesWritten *1.0f/ sink.contentLength, speed);
    }
}
