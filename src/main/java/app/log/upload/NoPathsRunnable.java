/*
 * Reports failure code 1001, "No LogPaths", to the upload task's listener.
 */
package app.log.upload;

class NoPathsRunnable implements Runnable {
    final LogUploadTask task;

    NoPathsRunnable(LogUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.onFailure(1001, "No LogPaths");
    }
}
