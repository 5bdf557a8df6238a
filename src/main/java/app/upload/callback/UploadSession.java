/*
 * Supplies the base URL, task prefix and uid that each upload reads from UploadManager.
 */
package app.upload.callback;

public interface UploadSession {

    String getTaskPrefix();

    String getBaseUrl();

    String getUid();
}
