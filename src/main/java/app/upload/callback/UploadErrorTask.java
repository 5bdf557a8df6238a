/*
 * Reports failure code 1005 on the main thread when the PUT of the file fails.
 */
package app.upload.callback;

class UploadErrorTask implements Runnable {
    final UploadProgressListener owner;

    UploadErrorTask(UploadProgressListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.networkCallback.callback.onFailure(1005, "Upload Error");
    }
}
