/*
 * Public mutable fields only; uploadUrlEntity starts null and holds one entry of
 * UploadUrlResultEntity.response, while uploadState is an int this class never checks.
 */
package com.quavatro.ingkee.file.upload.model;

/**
 * A file to upload: what is asked for it (type, length, MD5, task, opt) and the URL it gets.
 */
public class UploadFileModel {
    public String filePath;
    public String type;
    public String task;
    public String opt;
    /** Hex MD5. */
    public String realMd5;
    /** Base64 MD5, as sent in the request. */
    public String base64;
    public long length;
    public int uploadState;
    public UploadUrlResultEntity.UploadUrlEntity uploadUrlEntity;
}
