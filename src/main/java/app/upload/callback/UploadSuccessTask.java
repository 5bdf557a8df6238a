/*
 * Delivers success on the main thread with the response entry's upload url and the file's hex MD5.
 */
package app.upload.callback;

class UploadSuccessTask implements Runnable {
    final UploadProgressListener owner;

    UploadSuccessTask(UploadProgressListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.networkCallback.callback.onResult(owner.model.uploadUrlEntity.url, owner.model.realMd5);
    }
}
