/*
 * Turns the PUT's progress and outcome into main-thread callbacks. Each progress sample is posted
 * as a ProgressTask, success as one result task and failure as code 1005. Every post is skipped
 * when the caller gave no callback.
 */
package app.upload.callback;

import com.wellara.core.network.http.ProgressListener;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;

class UploadProgressListener implements ProgressListener {
    final UploadNetworkCallback networkCallback;
    final UploadFileModel model;

    UploadProgressListener(UploadNetworkCallback networkCallback, UploadFileModel model) {
        this.networkCallback = networkCallback;
        this.model = model;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long done, long total, boolean isStart, int index) {
        if (networkCallback.callback != null) {
            networkCallback.uploader.mainHandler.post(new ProgressTask(this, done, total));
        }
    }

    @Override
    public void onFinished() {
        // When the response named an effect_url, that URL is reported in place of the upload url;
        // in both cases the hex MD5 comes along.
        if (model != null && model.uploadUrlEntity != null && model.uploadUrlEntity.effect_url != null) {
            if (networkCallback.callback != null) {
                networkCallback.uploader.mainHandler.post(new EffectUrlSuccessTask(this, model.uploadUrlEntity.effect_url));
            }
            return;
        }

        if (networkCallback.callback != null) {
            networkCallback.uploader.mainHandler.post(new UploadSuccessTask(this));
        }
    }

    @Override
    public void onFailure(int e, String errMsg) {
        if (networkCallback.callback != null) {
            networkCallback.uploader.mainHandler.post(new UploadErrorTask(this));
        }
    }

}
