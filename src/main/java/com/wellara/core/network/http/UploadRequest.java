/*
 * A mutable holder of one upload's settings; every field is public and stays null until the caller
 * assigns it.
 */
package com.wellara.core.network.http;

import com.wellara.core.network.IKNetworkManager;

import java.util.Map;

/**
 * A file sent as the whole body of a PUT to reqUrl.
 */
public class UploadRequest {
    public String filePath;
    public String reqUrl;
    public IKNetworkManager.REQ_TYPE reqType;
    public String contentType;
    public Map<String, String> headers;
}
