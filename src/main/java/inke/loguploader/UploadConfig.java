/*
 * Supplies the uploader with settings from the init arguments: tokenUrl as given and bizName as
 * the app key. The context and uid are fetched anew on every call, from the plugin's reflected
 * Application and from the AtomSdk device info.
 */
package inke.loguploader;

import android.content.Context;

import app.log.upload.LogUploadConfig;

import com.quavatro.ingkee.atom.AtomSdk;

class UploadConfig implements LogUploadConfig {
    UploadConfig(final LogUploaderPlugin plugin, final String bizName, final String tokenUrl) {
        this.plugin = plugin;
        this.bizName = bizName;
        this.tokenUrl = tokenUrl;
    }

    @Override
    public String getTokenUrl() {
        return tokenUrl;
    }

    @Override
    public String getAppKey() {
        return bizName;
    }

    @Override
    public Context getContext() {
        return plugin.getApplication();
    }

    @Override
    public String getUid() {
        return AtomSdk.getInstance().getDeviceInfo().getUid();
    }

    private final LogUploaderPlugin plugin;
    private final String bizName;
    private final String tokenUrl;
}
