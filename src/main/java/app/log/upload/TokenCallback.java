package app.log.upload;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.UploadRequest;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlModel;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the reply to the upload URL request for a zipped log file. When the first reply entry
 * has headers, it attaches that entry to the first file model and reduces the headers to one value
 * each. It then starts an asynchronous PUT of the file, and UploadProgressListener receives that
 * request's progress and completion. On an unusable reply or a network failure, it deletes the
 * local file. If the task has a listener, it then posts failure code 1004 to the task's handler.
 */
class TokenCallback implements IKNetworkManager.NetworkCallback<UploadUrlResultEntity> {
    final LogUploadTask task;
    final File file;
    final ReqUploadUrlModel reqModel;

    TokenCallback(LogUploadTask task, File file, ReqUploadUrlModel reqModel) {
        this.task = task;
        this.file = file;
        this.reqModel = reqModel;
    }

    @Override
    public void onSuccess(UploadUrlResultEntity responseModel) {
        // Each check guards the next dereference, so a reply that has entries but a null first
        // entry or null headers takes the failure branch.
        if (responseModel != null && responseModel.response != null && responseModel.response.size() > 0 && responseModel.response.get(0) != null && responseModel.response.get(0).headers != null) {
            //上传第一个文件
            UploadFileModel model = reqModel.entityList.get(0);
            model.uploadUrlEntity = responseModel.response.get(0);
            model.uploadState = 0;
            //置换list嵌套 { <key1,[val1,val2]>, <key2, [val1,val2]> } -> { <key1,val1>, <key2, val2> }
            Map<String, List<String>> headers = new LinkedHashMap<>(model.uploadUrlEntity.headers);
            LinkedHashMap<String, String> header = new LinkedHashMap<>();
            // Keeps the first value per header and drops keys whose list is null or empty or whose
            // first value is null, in server order. Example: Content-Type [a, b] becomes a.
            for (String k : headers.keySet()) {
                List<String> values = headers.get(k);
                if (values == null || values.isEmpty() || values.get(0) == null) {
                    continue;
                }
                header.put(k, values.get(0));
            }
            //上传
            UploadRequest request = new UploadRequest();
            request.filePath = model.filePath;
            request.reqUrl = model.uploadUrlEntity.url;
            request.reqType = IKNetworkManager.REQ_TYPE.PUT;
            // The lookup is case sensitive, so contentType is null unless the server used exactly
            // "Content-Type".
            request.contentType = header.get("Content-Type");
            IKNetworkManager.getInstance().putAsyncHttp(request, header, new UploadProgressListener(this, model));
        } else {
            LogUploadTask.deleteFile(file);
            if (task.listener != null) {
                // The failure is posted only when a listener exists; the file is deleted either
                // way.
                task.handler.post(new TokenFailedAltRunnable(this));
            }
        }
    }

    @Override
    public void onFailure(int code) {
        LogUploadTask.deleteFile(file);
        if (task.listener != null) {
            task.handler.post(new TokenFailedRunnable(this));
        }

    }
}
