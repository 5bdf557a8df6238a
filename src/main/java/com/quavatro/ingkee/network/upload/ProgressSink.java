/*
 * Wraps an okio Sink so each write is forwarded first and then counted toward upload progress.
 * Reports are throttled to one per 20 ms, except when the written total reaches the content
 * length. Each report is posted to the main looper as a ProgressRunnable carrying snapshot values.
 */
package com.quavatro.ingkee.network.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

class ProgressSink extends ForwardingSink {

    // 当前写入字节数
    long bytesWritten = 0L;
    long contentLength = 0L;
    // 拦截速度回调, 回调速率
    long lastUpdateTime = 0L;
    long lastBytesWritten = 0L;
    final ProgressRequestBody requestBody;

    ProgressSink(ProgressRequestBody requestBody, Sink sink) {
        super(sink);
        this.requestBody = requestBody;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        super.write(source, byteCount);
        // The length is fetched on the first write, and fetched again on later writes while it
        // stays 0.
        if (contentLength == 0) {
            contentLength = requestBody.contentLength();
        }
        bytesWritten += byteCount;

        // 这里比较特殊, 只有上次回调时间>=20ms, 才能回调。否则界面刷新会过于频繁, 出现卡顿
        // 另外, 当此次写入整体完成时, 即使<20ms, 也强制回调一次
        final long totalBytesWritten = bytesWritten;
        long currentTime = System.currentTimeMillis();

        // lastUpdateTime starts at 0, so the first write always reports.
        if (currentTime - lastUpdateTime >= 20 || totalBytesWritten == contentLength) {
            // Elapsed milliseconds are floored to whole seconds, then raised to at least 1. For
            // example, 50 ms with 8192 new bytes gives 0, then 1, so speed is 8192; 2500 ms with
            // 10000 bytes gives 2, so speed is 5000.
            long updateTimeUsed = (currentTime - lastUpdateTime) / 1000;
            if (updateTimeUsed == 0) {
                updateTimeUsed += 1;
            }
            long bytes = totalBytesWritten - lastBytesWritten; // 读取到的有效字节数
            long speed = bytes / updateTimeUsed; // 传输速率 每秒多少个字节

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ProgressRunnable(this, totalBytesWritten, speed));
            lastUpdateTime = System.currentTimeMillis();
            lastBytesWritten = totalBytesWritten;
        }
    }
}
