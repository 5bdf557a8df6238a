/*
 * Handles the answer to the upload-URL request. From the answer's first entry it takes the target
 * URL and headers, then starts a PUT of the file through the network manager. An
 * UploadProgressListener reports the PUT's progress and outcome. A missing or empty answer and a
 * failed request both end as code 1004 on the main thread.
 */
package app.upload.callback;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.UploadRequest;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlModel;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UploadNetworkCallback implements IKNetworkManager.NetworkCallback<UploadUrlResultEntity> {
    final FileUploader uploader;
    final TransferCallback callback;
    final ReqUploadUrlModel request;

    UploadNetworkCallback(FileUploader uploader, TransferCallback callback, ReqUploadUrlModel request) {
        this.uploader = uploader;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onSuccess(UploadUrlResultEntity response) {
        // Only element 0 is used, matching the single item that uploadFile puts in the list; any
        // further entries are ignored.
        if (response == null || response.response == null || response.response.size() <= 0 ||
                response.response.get(0) == null || response.response.get(0).headers == null) {

            if (callback != null) {
                uploader.mainHandler.post(new TokenFailureOnSuccessTask(this));
            }
            return;
        }

        UploadFileModel uploadFileModel = request.entityList.get(0);
        // The response entry is stored on the model so that UploadProgressListener can later read
        // its url and effect_url.
        uploadFileModel.uploadUrlEntity = response.response.get(0);
        uploadFileModel.uploadState = 0;

        // Copies the header map into a LinkedHashMap before flattening, so the flattened headers
        // keep its iteration order.
        HashMap<String, List<String>> headers = new LinkedHashMap<>(uploadFileModel.uploadUrlEntity.headers);

        // keep only the first value of each header
        LinkedHashMap<String, String> header = new LinkedHashMap<>();
        for (String key : headers.keySet()) {
            List<String> value = headers.get(key);

            // A null or empty list or a null first value drops that header entirely.
            if (value != null && !value.isEmpty() && value.get(0) != null) {
                header.put(key, value.get(0));
            }
        }

        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.filePath = uploadFileModel.filePath;

        uploadRequest.reqUrl = uploadFileModel.uploadUrlEntity.url;
        uploadRequest.reqType = IKNetworkManager.REQ_TYPE.PUT;
        // The content type comes from the response headers and is null unless they hold the exact
        // key "Content-Type".
        uploadRequest.contentType = header.get("Content-Type");

        // The flattened headers, Content-Type included, are sent with the PUT.
        IKNetworkManager.getInstance().putAsyncHttp(uploadRequest, header, new UploadProgressListener(this, uploadFileModel));
    }

    @Override
    public void onFailure(int e) {
        if (callback != null) {
            uploader.mainHandler.post(new TokenFailureOnFailureTask(this));
        }
    }

}
