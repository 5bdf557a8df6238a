/*
 * Reports failure code 1005, "UploadFileModel is Empty", to the upload task's listener when run.
 */
package app.log.upload;

class EmptyModelRunnable implements Runnable {
    final UploadProgressListener outer;

    EmptyModelRunnable(UploadProgressListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.tokenTask.task.listener.onFailure(1005, "UploadFileModel is Empty");
    }
}
