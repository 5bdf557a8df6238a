/*
 * Runs one app request through an Rx pipeline. send records the mode and upload listener, then
 * chains BuildRequestFunc, LogRequestAction, ParseResponseFunc, ErrorHandlerFunc and
 * ResultConvertFunc on the io scheduler, each given this executor. It then switches to the main
 * thread for CallbackSubscriber. selectSource chooses network, cache or both by sendMode, and
 * executeRequest builds the HTTP call by requestType and body kind. saveCache and parseCache write
 * to and read from ResponseCache. The get, post and put methods set requestType before calling
 * send.
 */
package com.quavatro.ingkee.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.http.request.RequestDefinition;
import app.http.request.UrlBuilder;
import com.quavatro.ingkee.network.cache.ResponseCache;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.responser.AbstractResponser;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

import okhttp3.Call;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class RequestExecutor {

    private final String        tag           = RequestExecutor.class.getSimpleName();

    /**
     * Send modes tested in selectSource; the value 3 is also handled there without a named
     * constant.
     */
    private final byte          MODE_NETWORK_ONLY = 0x0;
    private final byte          MODE_CACHE_THEN_NETWORK = 0x1;
    private final byte          MODE_NETWORK_THEN_CACHE = 0x2;

    private Context             context;
    private byte                requestType;       //GET-0/POST-1/UPLOAD-2
    byte sendMode = MODE_NETWORK_ONLY;
    static OnResponseCallback responseCallback;
    TransferListener uploadListener;

    private RequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new executor, so separate requests share requestType or sendMode only
     * when one instance is reused.
     */
    public synchronized static RequestExecutor getInstance(Context context) {
        return new RequestExecutor(context);
    }

    public <T extends AbstractResponser> Observable<T> send(final IParamEntity entity,
                                                            final T responser,
                                                            final RequestCallback<T> callback,
                                                            TransferListener listener,
                                                            byte sendMode) {
        // Both fields stay on the instance and are read later by selectSource and executeRequest.
        this.sendMode = sendMode;
        this.uploadListener = listener;
        responser.setParamEntity(entity);
        // onErrorReturn replaces an error from the stages above it with one item from
        // ErrorHandlerFunc and then completes, so the later doOnNext stages still see that item.
        return Observable.just(entity)
                .observeOn(Schedulers.io())
                .map(new BuildRequestFunc(this))
                .filter(new LogRequestAction(this))
                .flatMap(new ParseResponseFunc<>(this, responser))
                .onErrorReturn(new ErrorHandlerFunc<>(this, responser))
                .doOnNext(new ResultConvertFunc<T>(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new CallbackSubscriber<>(this, callback));
    }

    <T extends AbstractResponser> Observable<T> selectSource(RequestDefinition definition, T responser) {
        // if MODE == 1
        if (MODE_CACHE_THEN_NETWORK == sendMode) {
            // Cache and network are subscribed together, so either may emit, and every emission is
            // transformed; which one arrives first is not fixed.
            return Observable.merge(
                    loadFromCache(definition),
                    executeRequest(definition)
            ).compose(createTransformer(responser, definition));
        }
        else if (MODE_NETWORK_THEN_CACHE == sendMode) {
            // concat subscribes to the cache only after the network stream completes. takeFirst
            // stops at the first transformed result that NetworkThenCacheFunc accepts, so the
            // cache is read only when no network result passes.
            return Observable.concat(executeRequest(definition), loadFromCache(definition))
                             .compose(createTransformer(responser, definition))
                             .takeFirst(new NetworkThenCacheFunc<T>(this));
        }
        // if MODE == 3
        else if (3 == sendMode) {
            // Here takeFirst tests raw responses before transformation. A cached response accepted
            // by CacheOrNetworkFunc ends the stream, and the network call is then never made.
            return Observable.concat(loadFromCache(definition),
                    executeRequest(definition))
                    .takeFirst(new CacheOrNetworkFunc(this, definition))
                    .compose(createTransformer(responser, definition));
        }
        else {
            // Mode 0 and any mode not tested above go to the network only.
            return executeRequest(definition)
                    .compose(createTransformer(responser, definition));
        }
    }

    private <T extends AbstractResponser> Observable.Transformer<HttpResponse, T> createTransformer(
            T responser, RequestDefinition definition) {
        return new ResponseTransformer<>(this, responser, definition);
    }

    <T extends AbstractResponser> void saveCache(T responser, RequestDefinition definition, String responseJson) {
        // Only non-empty JSON from a responser reporting success is stored. A cache write error is
        // logged and swallowed, so the response still flows on.
        if(!TextUtils.isEmpty(responseJson)) {
            try {
                if(responser.isSuccess()) {
                    ResponseCache.put(definition.getCacheKey(), responseJson);
                }
            }catch (Exception e) {
                Log.e(tag, "saveCache: "+e.getMessage());
            }
        }
    }

    private Observable<HttpResponse> executeRequest(final RequestDefinition definition) {
        // requestType 0 is GET: all parameters go into the URL and no body is built.
        if (requestType == 0) {
            String url = UrlBuilder.getInstance().buildUrl(definition.getUrl(), definition.getCommonParams(),
                    definition.getParams());

            // A uid parameter does not stop the request; it is only logged at error level.
            if (definition.getParams().containsKey("uid")) {
                Log.e("InvalidReq", "Found invalid req : " + definition.getUrl());
            }
            return HttpRequestFactory
                    .get(definition.urlEncryption(url), definition.getHeaderMap(),
                            definition.isReTry(), definition.getRetryStrategy(), definition.getPriority())
                    .observeOn(Schedulers.io());
        } else {
            RequestBody body = null;
            // getReqType picks the body kind: 0 JSON body, 1 buildUrlEncodedBody, 2 multipart, 3
            // file, 4 bytes, 5 JSON array, 6 text, and 7 a StreamRequestBody built from this
            // executor.
            if (1 == definition.getReqType()) {
                body = RequestBodyFactory.buildUrlEncodedBody(definition.getParams());
            } else if (definition.getReqType() == 0) {
                body = RequestBodyFactory.buildJsonBody(definition.getParams());
            } else if (2 == definition.getReqType()) {
                body = RequestBodyFactory.buildMultipartBody(definition.getParams());
            } else if (3 == definition.getReqType()) {
                body = RequestBodyFactory.buildFileBody(definition.getParams());
            } else if (4 == definition.getReqType()) {
                body = RequestBodyFactory.buildByteBody(definition.getParams());
            } else if (6 == definition.getReqType()) {
                body = RequestBodyFactory.buildTextBody(definition.getParams());
            } else if (5 == definition.getReqType()) {
                body = RequestBodyFactory.buildJsonArrayBody(definition.getParams());
            } else if (7 == definition.getReqType()) {
                body = new StreamRequestBody(this);
            }

            // When put or the listener overload of post set a listener, the body is wrapped
            // together with that listener by the upload package's RequestBodyFactory.
            if (uploadListener != null)
                body = com.quavatro.ingkee.network.upload.RequestBodyFactory.create(body, uploadListener);

            // For POST and upload, only the common parameters go into the URL; the other
            // parameters travel in the body.
            if (1 == requestType) {
                Log.d("IKNetwork", "call: body" + body.toString());
                String url = UrlBuilder.getInstance().buildUrl(definition.getUrl(), definition.getCommonParams());
                return HttpRequestFactory
                        .post(definition.urlEncryption(url), body,
                                definition.getHeaderMap(), definition.isReTry(), definition.getRetryStrategy(), definition.getPriority())
                        .observeOn(Schedulers.io());
            } else if (2 == requestType) {
                Log.d(tag, "call: body" + body.toString());
                String url = UrlBuilder.getInstance().buildUrl(definition.getUrl(), definition.getCommonParams());
                return HttpRequestFactory
                        .upload(definition.urlEncryption(url), body,
                                definition.getHeaderMap(), definition.isReTry(), definition.getRetryStrategy(), definition.getPriority())
                        .observeOn(Schedulers.io());
            } else {
                // Any requestType other than 0, 1 or 2 throws.
                throw new IllegalArgumentException("不能识别的请求类型");
            }
        }
    }

    private Observable<HttpResponse> loadFromCache(final RequestDefinition definition) {
        // The cache read runs again for each subscription, and its result is dropped unless
        // CacheParseFunc accepts it.
        return Observable.create(new CacheReadOnSubscribe(this, definition))
                         .filter(new CacheParseFunc(this));
    }

    HttpResponse parseCache(String cacheKey) {
        // A missing or unreadable entry still yields a response with empty JSON and the current
        // time, flagged fromCache.
        HttpResponse cacheResp = CacheResponseParser
                .parseCacheJson(ResponseCache.get(cacheKey));
        cacheResp.fromCache = true;
        return cacheResp;
    }

    /**
     * 发送POST请求
     */
    public <E> Observable<RspInkeDefault<E>> post(IParamEntity param,
                                                  RspInkeDefault<E> responser,
                                                  RequestCallback<RspInkeDefault<E>> reqCallback, byte sendMode) {
        // requestType must be set before send, because executeRequest reads it to choose POST.
        requestType = 1;
        return send(param, responser, reqCallback, null, sendMode);
    }

    /**
     * 见当前方法post(IParamEntity param, RspInkeDefault<E> responser, RequestCallback<RspInkeDefault<E>> reqCallback, byte sendMode)
     *
     * @use
     * post(IParamEntity param, RspInkeDefault<E> responser, RequestCallback<RspInkeDefault<E>> reqCallback, byte sendMode)
     */
    @Deprecated
    public <T extends AbstractResponser> Observable<T> post(IParamEntity param, T responser,
                                                            RequestCallback<T> reqCallback, byte sendMode) {
        requestType = 1;
        return send(param, responser, reqCallback, null, sendMode);
    }

    /**
     * 发送GET请求
     */
    public <E> Observable<RspInkeDefault<E>> get(IParamEntity param,
                                                  RspInkeDefault<E> responser,
                                                  RequestCallback<RspInkeDefault<E>> reqCallback, byte sendMode) {
        // The value 0 makes executeRequest send a GET with parameters in the URL.
        requestType = 0;
        return send(param, responser, reqCallback, null, sendMode);
    }

    /**
     * 见当前方法get(IParamEntity param, RspInkeDefault<E> responser, RequestCallback<RspInkeDefault<E>> reqCallback, byte sendMode)
     *
     * @use
     * get(IParamEntity param, RspInkeDefault<E> responser, RequestCallback<RspInkeDefault<E>> reqCallback, byte sendMode)
     */
    @Deprecated
    public <T extends AbstractResponser> Observable<T> get(IParamEntity param, T responser,
                                                           RequestCallback<T> reqCallback, byte sendMode) {
        requestType = 0;
        return send(param, responser, reqCallback, null, sendMode);
    }

    public <T extends AbstractResponser> Observable<T> put(IParamEntity param, T responser,
                                                           RequestCallback<T> reqCallback, TransferListener listener) {
        // Upload path: requestType 2 sends through HttpRequestFactory.upload, always network only,
        // with the listener wrapping the body.
        requestType = 2;
        return send(param, responser, reqCallback, listener, MODE_NETWORK_ONLY);
    }

    public <T extends AbstractResponser> Observable<T> post(IParamEntity param, T responser,
                                                            RequestCallback<T> reqCallback, TransferListener listener) {
        // Same as put, but sent through HttpRequestFactory.post.
        requestType = 1;
        return send(param, responser, reqCallback, listener, MODE_NETWORK_ONLY);
    }

    /**
     * Bypasses the Rx pipeline and returns the Call built by HttpRequestFactory.createCall.
     */
    public Call createCall(String url, String filePath, TransferListener listener){
        return HttpRequestFactory.createCall(url, filePath, listener);
    }

    public interface OnResponseCallback{
        void onResponse(AbstractResponser responser);
    }
}
