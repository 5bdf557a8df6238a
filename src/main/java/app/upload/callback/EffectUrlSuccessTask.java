/*
 * Delivers a finished upload on the main thread, passing the response's effect URL and the file's
 * hex MD5 to the caller.
 */
package app.upload.callback;

class EffectUrlSuccessTask implements Runnable {
    final UploadProgressListener owner;
    final String effectUrl;

    EffectUrlSuccessTask(UploadProgressListener owner, String effectUrl) {
        this.owner = owner;
        this.effectUrl = effectUrl;
    }

    @Override
    public void run() {
        owner.networkCallback.callback.onResult(effectUrl, owner.model.realMd5);
    }
}
