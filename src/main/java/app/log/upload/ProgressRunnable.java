/*
 * Carries one progress snapshot from the network upload to the task's handler. When run, it passes
 * the position and total unchanged to the task's listener.
 */
package app.log.upload;

class ProgressRunnable implements Runnable {
    final UploadProgressListener outer;
    final long progressValue;
    final long totalValue;

    ProgressRunnable(UploadProgressListener outer, long progressValue, long totalValue) {
        this.outer = outer;
        this.progressValue = progressValue;
        this.totalValue = totalValue;
    }

    @Override
    public void run() {
        outer.tokenTask.task.listener.onProgress(progressValue, totalValue);
    }
}
