package app.log.upload;

import android.content.Context;

/**
 * Supplies the Context, app key, uid and token URL that an upload needs.
 */
public interface LogUploadConfig {
    Context getContext();
    String getAppKey();
    String getUid();
    String getTokenUrl();
}
