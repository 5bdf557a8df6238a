package app.log.upload;

/**
 * Receives upload lifecycle events: start, progress, the uploaded file URL, or a failure.
 */
public interface LogUploadCallback {
    void onStart();
    void onSuccess(String cosFileUrl);
    void onFailure(int code, String message);
    void onProgress(long position, long total);
}
