/*
 * Turns a request's parameter map into an OkHttp RequestBody, with one method per body kind. The
 * two map-based JSON methods serialize the whole map through JsonUtils, while the array variant
 * serializes one value alone. Multipart mixes file and text parts, and the file, byte and text
 * variants send a single value as the whole body. Only the multipart and file methods check for a
 * null map.
 */
package com.quavatro.ingkee.network.http;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.json.JsonUtils;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 用于根据请求参数构建RequestBody的工厂类
 *
 */
public class RequestBodyFactory {

    /**
     * 将请求参列表构建为{@link RequestBody}对象
     *
     * @param parameters 请求参数列表
     * @return 返回RequestBody对象
     */
    public static RequestBody buildUrlEncodedBody(Map<String, Object> parameters) {
        String content = "";

        // An empty map sends an empty body rather than an empty JSON object.
        if (parameters.size() > 0) {
            content = JsonUtils.toJson(parameters);
        }
        return RequestBody.create(HttpRequestFactory.MEDIA_TYPE_JSON, content);
    }

    /**
     * 将请求参列表构建为{@link RequestBody}对象
     *
     * @param parameters 请求参数列表
     * @return 返回RequestBody对象
     */
    public static RequestBody buildJsonBody(Map<String, Object> parameters) {
        String content = "";

        if (parameters.size() > 0) {
            content = JsonUtils.toJson(parameters);
        }
        return RequestBody.create(HttpRequestFactory.MEDIA_TYPE_DEFAULT, content);
    }

    //json数组参数
    public static RequestBody buildJsonArrayBody(Map<String, Object> parameters) {
        // Exactly one entry is required; zero entries or two entries both throw.
        if(parameters.size() != 1){
            throw new IllegalStateException("JsonArrayRequest 只能有且必须有一个参数");
        }
        String content = "";
        // Only the value is serialized, so the key name never reaches the server.
        for(Object o : parameters.values()){
            content = JsonUtils.toJson(o);
        }
        return RequestBody.create(HttpRequestFactory.MEDIA_TYPE_JSON, content);
    }

    public static RequestBody buildMultipartBody(Map<String, Object> requestParams) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // Null or empty input still yields a multipart form with no parts.
        if (requestParams == null || requestParams.size() == 0) {
            return builder.build();
        }

        String key;
        Object value;
        for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            // File values become file parts named after the file, with no media type. Any other
            // value is sent as its toString text.
            if (value instanceof File) {
                File file = (File) value;
                builder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            } else {
                builder.addFormDataPart(entry.getKey(), value.toString());
            }
        }

        return builder.build();
    }

    public static RequestBody buildFileBody(Map<String, Object> requestParams) {
        if (requestParams != null) {
            // The first File value in the map's iteration order becomes the whole body and the
            // other entries are ignored. A map with no File value throws.
            for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
                Object file = entry.getValue();
                if (file instanceof File) {
                    return RequestBody.create(null, (File) file);
                }
            }
        }
        throw new IllegalArgumentException("必须有File参数");
    }

    public static RequestBody buildByteBody(Map<String, Object> requestParams) {
        byte[] byteParam = new byte[0];
        Set<String> keys = requestParams.keySet();
        Iterator<String> iterator = keys.iterator();
        // More than one entry throws. An empty map sends the zero-length array, and a value that
        // is not a byte[] fails the cast.
        if (requestParams.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }

        while (iterator.hasNext()) {
            byteParam = (byte[]) requestParams.get(iterator.next());
        }
        return RequestBody.create(HttpRequestFactory.MEDIA_TYPE_DEFAULT, byteParam);
    }

    public static RequestBody buildTextBody(Map<String, Object> parameters) {
        String content = "";
        Set<String> keys = parameters.keySet();
        Iterator<String> iterator = keys.iterator();
        // Same single-entry rule as buildByteBody; an empty map sends an empty string.
        if (parameters.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个String参数");
        }

        while (iterator.hasNext()) {
            content = (String) parameters.get(iterator.next());
        }
        return RequestBody.create(HttpRequestFactory.MEDIA_TYPE_DEFAULT, content);
    }
}
