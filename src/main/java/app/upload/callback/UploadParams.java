/*
 * Keeps one process-wide map of query parameters for upload-URL requests. Entries accumulate
 * across uploads, and getParams returns the live map, not a copy.
 */
package app.upload.callback;

import java.util.HashMap;

public class UploadParams {

    private static final UploadParams instance = new UploadParams();

    /**
     * A plain HashMap with no locking, shared by every upload.
     */
    private HashMap<String, String> params = new HashMap<>();

    private UploadParams() {
    }

    public static UploadParams getInstance() {
        return instance;
    }

    public void putUid(String uid) {
        params.put("uid", uid);
    }

    public void putParams(HashMap<String, String> appendParams) {
        params.putAll(appendParams);
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
