/*
 * Sits between an upload task and the caller's LogUploadCallback and relays every event to the
 * owner's callback when one was given. On success or failure it first restarts the uploader's
 * shake detection, so another shake can start the next upload. The callback is checked for null on
 * every call, so uploads also work without a caller callback.
 */
package app.log.upload;

class ForwardingCallback implements LogUploadCallback {
    final ShakeUploadListener owner;

    ForwardingCallback(ShakeUploadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        if(owner.callback != null) {
            owner.callback.onStart();
        }
    }

    @Override
    public void onSuccess(String url) {
        // Shake detection restarts after the upload ends, on success or failure. This is skipped
        // if cancel() has already cleared shakeManager.
        if (owner.uploader.shakeManager != null) {
            owner.uploader.shakeManager.start();
        }
        if(owner.callback != null) {
            owner.callback.onSuccess(url);
        }
    }

    @Override
    public void onFailure(int errorCode, String errMsg) {
        // Same restart as in onSuccess, so a failed upload does not leave shake detection stopped.
        if (owner.uploader.shakeManager != null) {
            owner.uploader.shakeManager.start();
        }
        if(owner.callback != null) {
            owner.callback.onFailure(errorCode, errMsg);
        }
    }

    @Override
    public void onProgress(long progress, long max) {
        if(owner.callback != null) {
            owner.callback.onProgress(progress, max);
        }
    }
}
