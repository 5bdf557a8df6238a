/*
 * Calls onStart on the upload task's listener when run.
 */
package app.log.upload;

class StartCallbackRunnable implements Runnable {
    final LogUploadTask task;

    StartCallbackRunnable(LogUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.onStart();
    }
}
