/*
 * Base of a fluent request builder: a subclass starts from a URL, then chains setters for cache
 * key, cache mode, expiry, headers and parameters, and reads them back through getters. Every new
 * request carries Accept-Language and User-Agent headers taken from the device. Headers or
 * parameters added later under the same name replace earlier ones.
 */
package com.quavatro.ingkee.network.http.request;

import android.text.TextUtils;

import com.quavatro.ingkee.network.cache.CacheMode;
import com.quavatro.ingkee.network.http.HttpHeaders;
import com.quavatro.ingkee.network.http.HttpParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * R is the concrete subclass, so chained setters return it; the unchecked casts hold only when a
 * subclass passes itself as R.
 */
public abstract class BaseRequest<R extends BaseRequest> {

    protected String url;
    protected String cacheKey;        //缓存的key
    protected String baseUrl;
    /**
     * Null until setCacheMode is called; nothing here picks a default.
     */
    protected CacheMode cacheMode;
    /**
     * -1 is the default, and setExpireTime clamps every lower value to it.
     */
    protected long expireTime = -1;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();
    protected List<Interceptor> interceptors = new ArrayList<>();
    private HttpUrl parsedUrl;


    /**
     * url and baseUrl start out equal. addHeader runs here, so a subclass override would run
     * before that subclass's own fields are set.
     */
    public BaseRequest(String url) {
        baseUrl = url;
        this.url = url;
        // HttpUrl.parse returns null for a malformed URL instead of throwing, so construction
        // succeeds even with a bad url.
        parsedUrl = HttpUrl.parse(url);
        // add the default headers
        String language = HttpHeaders.getAcceptLanguage();
        // Empty or null values are skipped, so no blank header is added.
        if (!TextUtils.isEmpty(language)) {
            addHeader("Accept-Language", language);
        }
        String userAgent = HttpHeaders.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            addHeader("User-Agent", userAgent);
        }
    }


    @SuppressWarnings("unchecked")
    public R setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public HttpParams getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 当使用缓存时，不同的请求如果想使用一个缓存key，可以设置cacheKey
     */
    @SuppressWarnings("unchecked")
    public R setCacheKey(String cacheKey) {
        // Null is accepted and clears the key.
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /**
     * 缓存的时间
     */
    @SuppressWarnings("unchecked")
    public R setExpireTime(long time) {
        // Any value at or below -1 becomes -1, e.g. -30 gives -1; 0 and positive values are kept.
        if (time <= -1) {
            time = -1;
        }
        expireTime = time;
        return (R) this;
    }

    /**
     * 添加头请求
     */
    @SuppressWarnings("unchecked")
    public R addHeaders(HttpHeaders h) {
        // The entries of h are copied in, not shared; a null h changes nothing.
        headers.put(h);
        return (R) this;
    }

    /**
     * 添加头请求
     */
    @SuppressWarnings("unchecked")
    public R addHeader(String key, String value) {
        // A null key or value is ignored by HttpHeaders.put, yet the call still returns this.
        headers.put(key, value);
        return (R) this;
    }

    /**
     * 添加参数
     */
    @SuppressWarnings("unchecked")
    public R addParams(HttpParams p) {
        // Parameters are copied in, replacing any with the same key; a null p changes nothing.
        params.put(p);
        return (R) this;
    }

}
