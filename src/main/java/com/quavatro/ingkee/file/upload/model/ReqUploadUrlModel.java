/*
 * Plain request holder with public fields, filled and read directly by callers.
 */
package com.quavatro.ingkee.file.upload.model;

import java.util.List;

/**
 * One upload-URL request: the uploader's uid and the files to upload (one today).
 */
public class ReqUploadUrlModel {
    public String uid;
    public List<UploadFileModel> entityList;
}
