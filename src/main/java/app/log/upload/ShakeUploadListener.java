package app.log.upload;

import sensor.shake.ShakeManager;

/**
 * Reacts to a shake by stopping detection, then starting a new LogUploadTask over the uploader's
 * current config and paths. ForwardingCallback restarts detection when that upload succeeds or
 * fails.
 */
class ShakeUploadListener implements ShakeManager.OnShakeListener {
    final LogUploader uploader;
    final LogUploadCallback callback;

    ShakeUploadListener(LogUploader uploader, LogUploadCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public void onShake() {
        if (uploader.shakeManager != null) {
            uploader.shakeManager.stop();
        }
        //摇一摇触发上传;上传完成后需要再把任务启动
        LogUploadTask uploadTask = new LogUploadTask(uploader.config, uploader.logPaths, new ForwardingCallback(this));
        uploadTask.start();
    }
}
