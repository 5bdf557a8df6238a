/*
 * Transfer callback; speed is bytes per whole elapsed second, and a fraction of 0 also means an
 * unknown length.
 */
package com.quavatro.ingkee.network.http;

import java.io.IOException;

import okhttp3.Call;

/**
 * Progress of an upload or a download, and the failure of a download.
 */
public interface TransferListener {
    void onProgress(long done, long total, float fraction, long speed);

    void onFailure(Call call, IOException e);
}
