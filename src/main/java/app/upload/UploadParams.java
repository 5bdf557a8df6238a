package app.upload;

import app.upload.callback.UploadSession;

import com.quavatro.ingkee.atom.AtomSdk;

/**
 * Upload session built by init. tokenUrl serves as the base URL and bizName as the task prefix.
 * The uid is read from the device-info SDK on every call rather than stored.
 */
class UploadParams implements UploadSession {
    final FlutterUploaderPlugin uploader;
    final String bizName;
    final String tokenUrl;
    UploadParams(FlutterUploaderPlugin uploader, String bizName, String tokenUrl) {
        this.uploader = uploader;
        this.bizName = bizName;
        this.tokenUrl = tokenUrl;
    }


    @Override
    public String getBaseUrl() {
        return tokenUrl;
    }

    @Override
    public String getTaskPrefix() {
        return bizName;
    }

    @Override
    public String getUid() {
        return AtomSdk.getInstance().getDeviceInfo().getUid();
    }
}
