/*
 * Uploads one local file in two network steps. First it posts the file's type, length, base64 MD5,
 * task and opt to the session's base URL to get an upload target. UploadNetworkCallback then takes
 * the answer and performs the PUT. Callers enter through uploadWithParams or uploadWithTask, which
 * both narrow to uploadFile. Every outcome, from the early checks to the final result, reaches the
 * TransferCallback as a Runnable posted to mainHandler, so callbacks run on the main thread. The
 * first request's query comes from the shared UploadParams map, to which each call adds its params
 * and the session uid.
 */
package app.upload.callback;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlModel;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;

import app.json.JsonUtils;
import app.upload.file.FileMd5;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {

    /**
     * Main-looper handler that this class, UploadNetworkCallback and UploadProgressListener all
     * use to post their callback tasks.
     */
    Handler mainHandler;

    public FileUploader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Merges params into the process-wide UploadParams map before uploading. UploadParams has no
     * method that removes entries, so these stay in the query of later uploads unless a later call
     * replaces the same key.
     */
    public void uploadWithParams(String type, String path, HashMap<String, String> secCheckPrams, HashMap<String, String> params, String opt, TransferCallback callback) {
        if (params != null) {
            UploadParams.getInstance().putParams(params);
        }
        uploadWithTask(type, path, secCheckPrams, opt, callback);
    }

    /**
     * Takes the task id from the "task" entry of secCheckPrams. With null params or no such entry
     * the id is empty or null, and uploadFile then generates one.
     */
    public void uploadWithTask(String type, String path, HashMap<String, String> secCheckPrams, String opt, TransferCallback callback) {
        String taskId = "";
        if (secCheckPrams != null) {
            taskId = secCheckPrams.get("task");
        }

        uploadFile(type, path, taskId, opt, callback);
    }

    /**
     * Checks the session, then the path, then that the file exists. Each failed check posts its
     * own code (1006, 1002, 1001) and returns. With a null callback a failed check returns without
     * reporting anything.
     */
    public void uploadFile(String type, String path, String taskId, String opt, TransferCallback callback) {
        UploadSession config = UploadManager.getInstance().getSession();

        if (config == null) {
            if (callback != null) {
                mainHandler.post(new ConfigNullFailureTask(this, callback));
            }
            return;
        }

        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                mainHandler.post(new EmptyPathFailureTask(this, callback));
            }
            return;
        }

        File file = new File(path);

        if (!file.exists()) {
            if (callback != null) {
                mainHandler.post(new NoSuchFileFailureTask(this, callback));
            }
            return;
        }

        ReqUploadUrlModel reqModel = new ReqUploadUrlModel();

        UploadFileModel item = new UploadFileModel();
        item.filePath = file.getAbsolutePath();
        item.type = type;
        item.length = file.length();
        // Without a task id the task becomes the session prefix, a slash and the current time in
        // milliseconds; for example, prefix "img" at time 12345 gives "img/12345".
        item.task = TextUtils.isEmpty(taskId) ? config.getTaskPrefix() + "/" + System.currentTimeMillis() : taskId;
        item.opt = TextUtils.isEmpty(opt) ? "" : opt;

        reqModel.uid = config.getUid();

        // If FileMd5 returns null, realMd5 and base64 are left as they were, and the request is
        // built without a fresh hash.
        fillFileHashes(item, file);

        ArrayList<UploadFileModel> entityList = new ArrayList<>();
        entityList.add(item);
        reqModel.entityList = entityList;

        HashMap<String, Object> postBody = new HashMap<>();
        // The single item becomes JSON with the keys type, length, md5 (the base64 hash), task and
        // opt. That JSON is then reparsed into ReqUploadUrlParamEntity objects, which form the
        // "resource" body.
        List<ReqUploadUrlParamEntity> params = JsonUtils.fromJsonList(toJsonArray(reqModel.entityList).toString(), ReqUploadUrlParamEntity.class);
        postBody.put("resource", params);

        BaseRequest request = new BaseRequest();

        // The uid is written after putParams has run, so it overrides any "uid" supplied through
        // params.
        UploadParams.getInstance().putUid(config.getUid());
        // buildUrl throws IllegalAccessError when the session's base URL is empty. Nothing here
        // catches it, so it reaches the caller of uploadFile.
        request.reqUrl = buildUrl(config.getBaseUrl(), UploadParams.getInstance().getParams());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.reqBody = postBody;

        BaseResponse<UploadUrlResultEntity> response = new BaseResponse<>(UploadUrlResultEntity.class);

        // The callback carries reqModel, so the response handler reaches the same UploadFileModel,
        // with its path and MD5, when it starts the PUT.
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new UploadNetworkCallback(this, callback, reqModel));
    }

    /**
     * Returns null for a null or empty list. If put throws for an item, that item is skipped, so
     * the array can be shorter than the list.
     */
    private JSONArray toJsonArray(List<UploadFileModel> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        JSONArray array = new JSONArray();

        for (UploadFileModel item : list) {
            JSONObject itemObj = new JSONObject();
            try {
                itemObj.put("type", item.type);
                itemObj.put("length", item.length);
                itemObj.put("md5", item.base64);
                itemObj.put("task", item.task);
                itemObj.put("opt", item.opt);

                array.put(itemObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Hashes the file once and stores the digest two ways. realMd5 holds it as hex and is reported
     * back on success. base64 holds the raw bytes encoded with NO_WRAP and is sent as "md5". If
     * encoding throws, base64 is set to an empty string.
     */
    private void fillFileHashes(UploadFileModel uploadFileModel, File file) {
        byte[] data = FileMd5.md5File(file);

        if (data != null) {
            uploadFileModel.realMd5 = FileMd5.toHex(data);

            String base64Hash = "";
            try {
                base64Hash = Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            uploadFileModel.base64 = base64Hash;
        }
    }

    /**
     * Appends each non-null entry of each map as key=value, with the value URL-encoded as UTF-8
     * and the key appended unencoded. For example, base "/u" with {a: "x y"} gives "/u?a=x+y", and
     * base "/u?k=1" gives "/u?k=1&a=x+y".
     */
    private String buildUrl(String baseUrl, Map<String, String>... params) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalAccessError("URL为空");
        }

        StringBuffer urlBuffer = new StringBuffer();

        Uri uri = Uri.parse(baseUrl);
        Set<String> names = uri.getQueryParameterNames();
        // A base with a query is kept as is (the loop adds "&" before each parameter); otherwise
        // it ends in "?".
        if (names.size() != 0) {
            urlBuffer.append(baseUrl);
        } else if (baseUrl.charAt(baseUrl.length() - 1) != '?') {
            urlBuffer.append(baseUrl + "?");
        } else {
            urlBuffer.append(baseUrl);
        }

        if (params != null) {
            for (Map<String, String> map : params) {
                if (map != null && map.size() > 0) {

                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        // A null value drops the whole entry, key included.
                        if (entry.getValue() == null) {
                            continue;
                        }
                        String key = entry.getKey();
                        String value = entry.getValue().toString();
                        // An "&" goes before every parameter except one that directly follows a
                        // trailing "?". Parameter order follows the map's iteration order, which a
                        // HashMap does not fix.
                        if (urlBuffer.lastIndexOf("?") != urlBuffer.length() - 1) {
                            urlBuffer.append("&");
                        }
                        try {
                            urlBuffer.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return urlBuffer.toString();
    }
}
