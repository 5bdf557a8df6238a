/*
 * An OkHttp request body that streams a file in 2 KB chunks. It writes and flushes each chunk,
 * then tells the listener the running byte count, the file length and this body's id. The length
 * comes from the file each time it is asked, so writeTo reads it once before streaming.
 */
package com.wellara.core.network.http;

import com.quavatro.ingkee.base.utils.io.IoUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    File file;
    int id;
    ProgressListener listener;

    MediaType contentType;

    public ProgressRequestBody(int id, MediaType contentType, File file, ProgressListener listener) {
        this.id = id;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    //返回文件总大小
    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    //返回文件类型
    @Override
    public MediaType contentType() {
        return contentType;
    }

    //按2K的小块写出文件，并回调进度
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        Source source = null;
        try {
            source = Okio.source(file);
            Buffer buffer = new Buffer();
            long read = 0;
            long uploaded = 0;

            // Each pass moves at most 2048 bytes from the file into the buffer, and sink.write
            // drains exactly that many; read returns -1 at end of file. An empty file never enters
            // the loop, so the listener is never called.
            while((read = source.read(buffer, 2 * 1024)) != -1) {
                sink.write(buffer, read);
                sink.flush();
                uploaded += read;

                // The done flag is true only when the running count equals the length read at
                // start. For a 5000-byte file the calls are 2048, 4096 and then 5000 with true.
                listener.onProgress(uploaded, total, total == uploaded, id);
            }
        } catch (IOException e) {
            // A failed read or write is passed on: the request fails rather than send a cut body.
            e.printStackTrace();
            throw e;
        } finally {
            IoUtils.closeQuietly(source);
        }
    }

}
