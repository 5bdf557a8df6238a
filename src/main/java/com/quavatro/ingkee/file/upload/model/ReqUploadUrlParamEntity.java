/*
 * Public mutable fields only, with no checks, so any of them may be null or zero.
 */
package com.quavatro.ingkee.file.upload.model;

/**
 * One entry of the request's "resource" list.
 */
public class ReqUploadUrlParamEntity {
    public String type;
    public long length;
    public String md5;
    public String task;
    public String opt;
}
