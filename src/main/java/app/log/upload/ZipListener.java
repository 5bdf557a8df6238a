/*
 * Receives the result of zipping the logs. A finished zip file goes straight to the task's
 * uploadFile. A zip error posts failure 1003 to the task's handler, but only when a listener is
 * set.
 */
package app.log.upload;

import java.io.File;

class ZipListener implements LogUploadTask.ZipFileListener {
    final LogUploadTask task;

    ZipListener(LogUploadTask task) {
        this.task = task;
    }

    @Override
    public void onZipped(File zipFile) {
        task.uploadFile(zipFile);
    }

    @Override
    public void onZipError(Exception error) {
        if (task.listener != null) {
            task.handler.post(new ZipErrorRunnable(this));
        }
    }
}
