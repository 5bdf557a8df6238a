/*
 * Reports failure code 1005, "Upload Error", to the task's listener after the PUT request fails.
 */
package app.log.upload;

class UploadErrorRunnable implements Runnable {
    final UploadProgressListener outer;

    UploadErrorRunnable(UploadProgressListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.tokenTask.task.listener.onFailure(1005, "Upload Error");
    }
}
