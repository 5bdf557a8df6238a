/*
 * Carries one progress sample from the PUT to the main thread and passes bytes done and bytes
 * total to the caller unchanged.
 */
package app.upload.callback;

class ProgressTask implements Runnable {
    final UploadProgressListener owner;
    final long bytesDone;
    final long bytesTotal;

    ProgressTask(UploadProgressListener owner, long bytesDone, long bytesTotal) {
        this.owner = owner;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
    }

    @Override
    public void run() {
        owner.networkCallback.callback.onProgress(bytesDone, bytesTotal);
    }
}
