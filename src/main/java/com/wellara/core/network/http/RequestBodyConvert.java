/*
 * Static helpers that turn a request model or a parameter map into OkHttp bodies. The JSON body
 * serializes the request's reqBody map. The form body combines the request's own serialized fields
 * with its reqBody entries. A byte body sends one byte array as text/plain, and a map body sends
 * the map's JSON text as text/plain.
 */
package com.wellara.core.network.http;

import app.json.JsonUtils;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.utils.NetworkLogger;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestBody 转换器
 */
public final class RequestBodyConvert {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType TEXT_ONLY = MediaType.parse("text/plain");

    public static RequestBody convertForJSON(BaseRequest request) {
        String bodyStr = "";
        // A missing or empty reqBody gives an empty-string body, not "{}".
        if (request.reqBody != null && request.reqBody.size() > 0) {
            bodyStr = JsonUtils.toJson(request.reqBody);
        }
        return RequestBody.create(JSON, bodyStr);
    }


    /**
     * 申明使用Submit方式提交请求
     */
    public static RequestBody convertForForm(BaseRequest baseRequest) {
        FormBody.Builder postFormBodyBuilder = new FormBody.Builder();
        String requestJson = JsonUtils.toJson(baseRequest);
        NetworkLogger.d(requestJson);
        try {
            // The whole request object is serialized, and each top-level key of that JSON becomes
            // one form field. A JSONException is only logged, and the form then keeps whatever
            // fields were added before the failure, plus the reqBody entries.
            JSONObject jsonRequest = new JSONObject(requestJson);
            Iterator<String> jsonKeys = jsonRequest.keys();
            while (jsonKeys.hasNext()) {
                String jsonKey = jsonKeys.next();
                String jsonValue = jsonRequest.getString(jsonKey);
                postFormBodyBuilder.add(jsonKey, jsonValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //参数处理, 添加业务参数
        if (baseRequest.reqBody != null) {
            // reqBody entries are added after the serialized fields, so a key present in both
            // appears twice in the form. Each value is sent through toString, so a null value
            // throws.
            for (String key: baseRequest.reqBody.keySet()) {
                postFormBodyBuilder.add(key, baseRequest.reqBody.get(key).toString());
            }
        }

        return postFormBodyBuilder.build();
    }

    public static RequestBody convertForByte(Map<String, Object> byteParam) {
        byte[] content = new byte[0];
        Iterator<String> it = byteParam.keySet().iterator();
        // More than one entry throws. With no entry, the content stays the zero-length array. With
        // one entry, its value must be a byte[] or the cast fails.
        if (byteParam.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (it.hasNext()) { //获取bytes[]数据
            content = (byte[]) byteParam.get(it.next());
        }

        return RequestBody.create(TEXT, content);
    }


    public static RequestBody mapForBody(Map<String, Object> paramMap) {
        String paramBody = "";
        // An empty map gives an empty body rather than "{}". The JSON text is sent under the
        // text/plain type, not JSON.
        if (paramMap.size() > 0) {
            paramBody = JsonUtils.toJson(paramMap);
        }

        return RequestBody.create(TEXT, paramBody);
    }
}
