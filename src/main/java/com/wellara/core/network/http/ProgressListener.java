/*
 * The callback contract for an upload's progress; progress and max are long, so sizes past the int
 * range still fit.
 */
package com.wellara.core.network.http;

/**
 * Progress of an upload: onStart, onProgress per chunk written, then onFinished or onFailure.
 */
public interface ProgressListener {
    void onStart();

    void onProgress(long progress, long max, boolean done, int id);

    void onFinished();

    void onFailure(int code, String message);
}
