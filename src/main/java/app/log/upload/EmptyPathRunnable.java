/*
 * Reports failure code 1002, "LogPath is Empty", to the upload task's listener.
 */
package app.log.upload;

class EmptyPathRunnable implements Runnable {
    final LogUploadTask task;

    EmptyPathRunnable(LogUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.onFailure(1002, "LogPath is Empty");
    }
}
