package inke.loguploader;

import app.log.upload.LogUploadCallback;

/**
 * Moves every uploader callback onto the main thread before touching the event sink. If init has
 * not created mainHandler yet, the event is dropped.
 */
class UploadCallback implements LogUploadCallback {
    UploadCallback(final LogUploaderPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onFailure(int i, String s) {
        if (null != plugin.mainHandler) {
            plugin.mainHandler.post(new ErrorEventTask(this, i, s));
        }
    }

    @Override
    public void onProgress(long current, long total) {
        if (null != plugin.mainHandler) {
            plugin.mainHandler.post(new ProgressEventTask(this, current, total));
        }
    }

    @Override
    public void onSuccess(String s) {
        if (null != plugin.mainHandler) {
            plugin.mainHandler.post(new ResultEventTask(this, s));
        }
    }

    @Override
    public void onStart() {
        if (null != plugin.mainHandler) {
            plugin.mainHandler.post(new StartEventTask(this));
        }
    }

    final LogUploaderPlugin plugin;
}
