/*
 * Reports failure code 1003, "ZipError", to the listener of the task whose zipping failed.
 */
package app.log.upload;

class ZipErrorRunnable implements Runnable {
    final ZipListener task;

    ZipErrorRunnable(ZipListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.task.listener.onFailure(1003, "ZipError");
    }
}
