/*
 * Base for response parsers. Subclasses supply isSuccess(JSONObject), parserBody and parser, while
 * this class holds the outcome state they share: error code, message, success flag, cache flag,
 * headers and the originating parameter entity. parseHeader turns the raw string into a JSONObject
 * and sets the success flag through the subclass check, so a parser calls it first and reads
 * isSuccess() before parsing the body.
 */
package com.quavatro.ingkee.network.http.responser;

import android.text.TextUtils;

import com.quavatro.ingkee.network.http.param.IParamEntity;

import okhttp3.Headers;

import org.json.JSONObject;

public abstract class AbstractResponser implements Cloneable {
    private static final String TAG = "AbstractResponser";

    public IParamEntity paramEntity;
    /**
     * Stays -1 until a subclass check or setErrorCode assigns it.
     */
    protected int errorCode = -1;
    public String errorMessage;
    protected boolean isCache = false;
    public boolean isSuccess = false;
    public Headers headers;

    /**
     * 是否成功
     */
    public abstract boolean isSuccess(JSONObject json);

    /**
     * Never returns null. Null or empty input leaves the flag and error code untouched and yields
     * an empty JSONObject. If parsing or the subclass check throws, errorCode becomes 0 and
     * isSuccess becomes true.
     */
    public JSONObject parseHeader(String jsonstring) {
        JSONObject jsonResult = null;
        if (!TextUtils.isEmpty(jsonstring)) {
            try {
                jsonResult = new JSONObject(jsonstring);
                isSuccess = isSuccess(jsonResult);
            } catch (Exception e) {
                errorCode = 0;
                isSuccess = true;
                e.printStackTrace();
            }
        }
        return jsonResult == null ? new JSONObject() : jsonResult;
    }

    public abstract boolean parserBody(String responseString, JSONObject json);

    /**
     * 获取解析结果
     */
    public abstract void parser(String jsonstring);


    /**
     * Object.clone makes a shallow copy, so the copy shares paramEntity, headers and other
     * references with the original.
     */
    @Override
    public AbstractResponser clone() throws CloneNotSupportedException {
        return (AbstractResponser) super.clone();
    }

    public Object getParamEntity() {
        return paramEntity;
    }

    public void setParamEntity(IParamEntity paramEntity) {
        this.paramEntity = paramEntity;
    }

    /**
     * 获取错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取错误信息
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 返回头信息
     */
    public Headers getHeaders() {
        return headers;
    }

    /**
     * 是否使用缓存
     */
    public boolean isCache() {
        return isCache;
    }

    /**
     * 请求是否解析成功
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
