/*
 * Receives the events of one log file's PUT upload and posts them to the task's handler for the
 * task's listener. Progress is forwarded unchanged. On finish or failure, the local zip file is
 * deleted first. A finished upload with a URL entity posts success with that URL and sends an
 * "app_log_result" tracking event. A finished upload with no model or no URL entity posts failure
 * 1005 instead.
 */
package app.log.upload;

import com.wellara.core.network.http.ProgressListener;
import com.quavatro.ingkee.log.upload.model.TrackLogResult;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.tracker.Trackers;

class UploadProgressListener implements ProgressListener {
    final TokenCallback tokenTask;
    final UploadFileModel model;

    UploadProgressListener(TokenCallback tokenTask, UploadFileModel model) {
        this.tokenTask = tokenTask;
        this.model = model;
    }

    @Override
    public void onStart() {
        //UNUSED
    }

    @Override
    public void onProgress(long progress, long max, boolean done, int id) {
        // Progress is dropped when the task has no listener; the other events behave the same way.
        if (tokenTask.task.listener != null) {
            tokenTask.task.handler.post(new ProgressRunnable(this, progress, max));
        }
    }

    @Override
    public void onFinished() {
        LogUploadTask.deleteFile(tokenTask.file);
        if (model != null && model.uploadUrlEntity != null) {
            if (tokenTask.task.listener != null) {
                tokenTask.task.handler.post(new UrlReadyRunnable(this));
            }
            // The tracking event is sent even when the task has no listener.
            TrackLogResult kv = new TrackLogResult();
            kv.url = model.uploadUrlEntity.url;
            Trackers.getInstance().sendTrackData(kv, "app_log_result", "basic");
        } else if (tokenTask.task.listener != null) {
            tokenTask.task.handler.post(new EmptyModelRunnable(this));
        }
    }


    @Override
    public void onFailure(int id, String message) {
        LogUploadTask.deleteFile(tokenTask.file);
        if (tokenTask.task.listener != null) {
            tokenTask.task.handler.post(new UploadErrorRunnable(this));
        }

    }
}
