package com.quavatro.ingkee.network.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class FileDownloadCallback implements Callback{

    final TransferListener listener;
    final String path;

    FileDownloadCallback(TransferListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override public void onFailure(Call call, IOException e) {
        listener.onFailure(call, e);
    }

    /**
     * Overwrites the file at path. A read or write error is printed, the part written so far is
     * deleted and the listener hears the failure, as it does a transport failure.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        byte[] buf = new byte[1024];
        FileOutputStream fos = null;
        InputStream is = null;
        //read bytes from inputStream and write to the outputStream
        try {
            is = response.body().byteStream();
            File file = new File(path);
            fos = new FileOutputStream(file);
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
            listener.onFailure(call, e);
        } finally {
            // Flush and close run in finally, so the file handle and the response are released
            // even after a read error.
            response.close();
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
    }
}
