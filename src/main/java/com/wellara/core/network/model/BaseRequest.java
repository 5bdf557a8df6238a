/*
 * Defaults: reqBody starts as an empty HashMap that callers can put into at once, needParse starts
 * true, and every other field starts null.
 */
package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for IKNetworkManager. The fields are transient so that a FORM_DATA body, which is
 * built from this object's JSON, carries only the fields that a subclass adds, then reqBody.
 */
public class BaseRequest {
    /**
     * Serializers that honour transient, such as Gson and Java serialization, skip these fields,
     * but they still carry their values to IKNetworkManager.
     */
    public transient String reqUrl;
    public transient IKNetworkManager.REQ_TYPE reqType;
    public transient IKNetworkManager.BUILD_TYPE buildType;
    public transient Map<String, String> headers;
    public transient Map<String, Object> reqBody = new HashMap<>();
    /** The single byte[] of a BYTE body. */
    public transient Map<String, Object> extInfo;
    /** When false, the raw body text is passed to onSuccess instead of the parsed entity. */
    public transient boolean needParse = true;
}
