/*
 * Receives the uploader's start, progress, success and failure callbacks and posts a matching
 * event task to the plugin's main-thread handler, so the event sink is touched only on the main
 * looper whatever thread reports. Before init has created the handler, each callback is silently
 * dropped.
 */
package inke.loguploader;

import app.log.upload.LogUploadCallback;

class UploadCallback implements LogUploadCallback {
    UploadCallback(final LogUploaderPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onFailure(int code, String message) {
        if (null != plugin.mainHandler) {
            plugin.mainHandler.post(new ErrorEventTask(this, code, message));
        }
    }

    @Override
    public void onProgress(long current, long total) {
        if (null != plugin.mainHandler) {
            plugin.mainHandler.post(new ProgressEventTask(this, current, total));
        }
    }

    @Override
    public void onSuccess(String url) {
        if (null != plugin.mainHandler) {
            plugin.mainHandler.post(new ResultEventTask(this, url));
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
