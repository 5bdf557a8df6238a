/*
 * Holds one process-wide uid, set through the shared instance, and hands it out as a one-entry
 * map.
 */
package app.log.upload;

import java.util.HashMap;

public class UploadParams {

    private static final UploadParams instance = new UploadParams();

    private String uid;
    private HashMap<String, String> params;

    private UploadParams() {

    }

    public static UploadParams getInstance() {
        return instance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public HashMap<String, String> getParams() {
        // Each call builds a fresh map, so the uid value is null until setUid has run.
        this.params = new HashMap<String, String>();
        this.params.put("uid", this.uid);
        return this.params;
    }
}
