/*
 * Holds the single upload session of the process and starts uploads against it. Each upload gets a
 * new FileUploader, which reads the session only when it runs.
 */
package app.upload.callback;

import java.util.HashMap;
import java.util.Map;

public class UploadManager {

    private static final UploadManager instance = new UploadManager();

    /**
     * Null until setSession is called; uploads started before then fail with code 1006.
     */
    private UploadSession session;

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return instance;
    }

    public UploadSession getSession() {
        return session;
    }

    public void setSession(UploadSession session) {
        this.session = session;
    }

    public void uploadFile(String type, String path, String opt, TransferCallback callback) {
        uploadFile(type, path, null, null, opt, callback);
    }

    /**
     * secCheckParams may name the "task"; params go into the upload-URL request's query.
     */
    public void uploadFile(String type, String path, Map<String, String> secCheckParams, Map<String, String> params, String opt, TransferCallback callback) {
        // Both maps are copied into new HashMaps, so later changes to the caller's maps do not
        // reach this upload.
        new FileUploader().uploadWithParams(type, path, secCheckParams == null ? null : new HashMap<>(secCheckParams),
                params == null ? null : new HashMap<>(params), opt, callback);
    }
}
