/*
 * Reports on the main thread that the upload was given an empty path, as failure code 1002.
 */
package app.upload.callback;

class EmptyPathFailureTask implements Runnable {
    final FileUploader uploader;
    final TransferCallback callback;

    EmptyPathFailureTask(FileUploader uploader, TransferCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onFailure(1002, "file path is empty!");
    }
}
