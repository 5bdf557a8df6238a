/*
 * Passes the URL from the model's upload entity to the task listener's onSuccess.
 */
package app.log.upload;

class UrlReadyRunnable implements Runnable {
    final UploadProgressListener outer;

    UrlReadyRunnable(UploadProgressListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.tokenTask.task.listener.onSuccess(outer.model.uploadUrlEntity.url);
    }
}
