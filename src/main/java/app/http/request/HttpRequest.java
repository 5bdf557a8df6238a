/*
 * A concrete request whose header map, param map, HTTPS common params, request type and cache key
 * are set directly through setters and returned unchanged by the overriding getters. Most setters
 * return this so calls can be chained. The cache key is derived rather than configured:
 * parseCacheKey joins the inherited url, commonParamsMap and paramsMap into one query-string URL
 * via UrlBuilder, then passes it to CacheKeyUtils. Any value given to setCacheKey is overwritten
 * once parseCacheKey runs.
 */
package app.http.request;

import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.utils.CacheKeyUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest extends BaseHttpRequest {
    /**
     * Stays 0 unless setRequestType is called.
     */
    private byte mRequestType = 0;
    private String cacheKey;
    private LinkedHashMap<String, String> mAtomHeaderMap;
    private Map<String, String> mAtomParamsMap;
    private Map<String, String> mHttpsCommonParams;

    @Override
    public byte getReqType() {
        return this.mRequestType;
    }

    @Override
    public String getCacheKey() {
        return this.cacheKey;
    }

    public void setHttpsCommonParams(Map<String, String> map) {
        this.mHttpsCommonParams = map;
    }

    public HttpRequest setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public HttpRequest setAtomHeaderMap(LinkedHashMap<String, String> atomHeaderMap) {
        this.mAtomHeaderMap = atomHeaderMap;
        return this;
    }

    public HttpRequest setAtomParamsMap(Map<String, String> atomParamsMap) {
        this.mAtomParamsMap = atomParamsMap;
        return this;
    }

    @Override
    protected LinkedHashMap<String, String> getAtomHeaderMap(String retryTimes) {
        return this.mAtomHeaderMap;
    }

    @Override
    protected Map<String, String> getAtomParamsMap() {
        return this.mAtomParamsMap;
    }

    public HttpRequest setRequestType(byte mRequestType) {
        this.mRequestType = mRequestType;
        return this;
    }


    @Override
    protected void parseParams(Map<String, Field> fieldMap, IParamEntity entity, Map<String, Object> params) {
        throw new AbstractMethodError();
    }

    @Override
    protected void parseAfter() {
        // 解析CacheKey时，一定要最后解析。而且各种参数的顺序要处理好，不然cacheKey对应不上
        parseCacheKey();
    }

    public void parseCacheKey() {
        // Common params come before request params, so they are written first in the query.
        // Swapping the order gives a different key for the same request.
        this.cacheKey = parseCacheKey(url, commonParamsMap, paramsMap);
    }

    private String parseCacheKey(String url, Map... params) {
        return CacheKeyUtils.toCacheKey(UrlBuilder.getInstance().buildUrl(url, params));
    }


    @Override
    public String parseUrlInterceptor(String url) {
        throw null;
    }

    @Override
    public String urlEncryption(String url) {
        // Returns the URL unchanged; no encryption is applied.
        return url;
    }

    @Override
    public Map<String, String> getHttpsCommonParams() {
        return this.mHttpsCommonParams;
    }


}
