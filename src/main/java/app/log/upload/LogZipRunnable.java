package app.log.upload;

class LogZipRunnable implements Runnable {
    final LogUploader2 task;

    LogZipRunnable(LogUploader2 task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Hands the task's logDirs to uploadDirs on whichever thread runs this.
        LogUploader2.runUpload(task, task.logDirs);
    }
}
