package app.log.upload;

class StartCallbackRunnable implements Runnable {
    final LogUploader2 task;

    StartCallbackRunnable(LogUploader2 task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Reads listener without a check, so post this only while a listener is set.
        task.listener.onStart();
    }
}
