/*
 * Reports on the main thread that no file exists at the given path, as failure code 1001.
 */
package app.upload.callback;

class NoSuchFileFailureTask implements Runnable {
    final FileUploader uploader;
    final TransferCallback callback;

    NoSuchFileFailureTask(FileUploader uploader, TransferCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onFailure(1001, "no such file!");
    }
}
