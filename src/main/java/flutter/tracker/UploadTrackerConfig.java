/*
 * TrackerConfig handed to Trackers at channel init. Device and user identifiers are read from
 * AtomSdk's device info on every getter call rather than captured once, so they reflect the values
 * at the moment Trackers asks. The upload URL is fixed at construction.
 */
package flutter.tracker;

import com.quavatro.ingkee.atom.AtomSdk;
import com.quavatro.ingkee.tracker.TrackerConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * 埋点配置
 */
class UploadTrackerConfig implements TrackerConfig {

    final TrackerChannelPlugin plugin;
    /**
     * Null if Dart's init omitted "uploadUrl".
     */
    final String uploadUrl;

    UploadTrackerConfig(TrackerChannelPlugin plugin, String uploadUrl) {
        this.plugin = plugin;
        this.uploadUrl = uploadUrl;
    }

    @Override
    public String getCC() {
        return AtomSdk.getInstance().getDeviceInfo().getCc();
    }

    @Override
    public String getCv() {
        return AtomSdk.getInstance().getDeviceInfo().getCv();
    }

    @Override
    public String getDevi() {
        return AtomSdk.getInstance().getDeviceInfo().getDevi();
    }

    @Override
    public String getLc() {
        return AtomSdk.getInstance().getDeviceInfo().getLc();
    }

    @Override
    public String getLogId() {
        return AtomSdk.getInstance().getDeviceInfo().getLogId();
    }

    @Override
    public String getNdid() {
        return AtomSdk.getInstance().getDeviceInfo().getNdid();
    }

    @Override
    public String getOaid() {
        return AtomSdk.getInstance().getDeviceInfo().getOaid();
    }

    @Override
    public String getSmid() {
        return AtomSdk.getInstance().getDeviceInfo().getSmid();
    }

    @Override
    public String getSourceInfo() {
        return AtomSdk.getInstance().getDeviceInfo().getSourceInfo();
    }

    @Override
    public String getUid() {
        return AtomSdk.getInstance().getDeviceInfo().getUid();
    }

    @Override
    public String getUploadUrl() {
        return uploadUrl;
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }

    @Override
    public String getBiz() {
        // getBiz and getMdPath defer to the TrackerConfig interface defaults.
        return TrackerConfig.super.getBiz();
    }

    @Override
    public HashMap<String, String> getExtras() {
        // No extra fields and no custom OkHttpClient are supplied; both getters return null.
        return null;
    }

    @Override
    public String getMdPath() {
        return TrackerConfig.super.getMdPath();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return null;
    }

    @Override
    public int getRetryInterval() {
        // Fixed retry interval of 10, in whatever unit TrackerConfig defines.
        return 10;
    }
}
