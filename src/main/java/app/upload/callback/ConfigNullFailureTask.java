/*
 * Reports, once posted to the main thread, that UploadManager has no upload session, as failure
 * code 1006.
 */
package app.upload.callback;

class ConfigNullFailureTask implements Runnable {
    final FileUploader uploader;
    final TransferCallback callback;

    ConfigNullFailureTask(FileUploader uploader, TransferCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onFailure(1006, "config is null!");
    }
}
