/*
 * Runs LogUploadTask.runUpload for its task, passing that task's log directories.
 */
package app.log.upload;

class LogZipRunnable implements Runnable {
    final LogUploadTask task;

    LogZipRunnable(LogUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LogUploadTask.runUpload(task, task.logDirs);
    }
}
