/*
 * Runs HTTP calls through one OkHttpClient held by a singleton. The client is built once from a
 * Context with fixed timeouts and a disk cache, or it is supplied by the caller. If it is missing,
 * each request method first tries to build it from the current Application. getAsyncHttp and
 * postAsyncHttp turn a BaseRequest into an OkHttp Request and enqueue it. They read the whole body
 * as text, then either hand it to a BaseResponse parser or pass it on raw. putAsyncHttp uploads a
 * file with progress reporting. Results arrive through NetworkCallback or ProgressListener.
 */
package com.wellara.core.network;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class IKNetworkManager {

    private static final int HTTP_EXCEPTION = 1001;//网络请求异常
    private static final int RESULT_EXCEPTION = 1002;//请求结果异常
    private static final int PARSE_EXCEPTION = 1003;//解析异常

    /**
     * Null until init runs; the request methods return after only a log line, without calling the
     * callback, if it is still null after initIfNeed.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * GET and POST go through buildRequest; PUT there yields no request, and uploads go through
     * putAsyncHttp instead.
     */
    public enum REQ_TYPE {GET, POST, PUT}

    public enum BUILD_TYPE {FORM_DATA, BYTE, JSON, TEXT}

    /**
     * Created eagerly, so getInstance never returns null; only the client inside is set later.
     */
    private static final IKNetworkManager sInstance = new IKNetworkManager();

    private IKNetworkManager() {

    }

    public static IKNetworkManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        if (context == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }
        // A second init(Context) is ignored once a client exists, whereas init(OkHttpClient)
        // replaces it unconditionally.
        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("IKNetworkManager init");
        //Cache Path.
        File cacheDir;
        // External cache only when external storage is mounted; getExternalCacheDir can still
        // return null, and the internal files directory is then the last fallback.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时设置
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        //缓存
        builder.cache(new Cache(cacheDir.getAbsoluteFile(), 10 * 1024 * 1024));

        // The client built above, with a 10 * 1024 * 1024 = 10,485,760-byte cache, is stored
        // through init(OkHttpClient).
        init(builder.build());
    }

    /**
     * No checks here: passing null clears the client, and the next request rebuilds it through
     * initIfNeed.
     */
    public void init(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    /**
     * 支持 GET 以及 POST 请求（不包含文件流上传请求）
     */
    public <T extends BaseResponse> void getAsyncHttp(final BaseRequest request, final T parser, final NetworkCallback callback) {
        // Lazily builds the client from the current Application if init was never called.
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request innerRequest = null;
        try {
            // Any exception while building is printed, and the call is dropped with a failure on
            // the caller's thread.
            innerRequest = buildRequest(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null covers a null BaseRequest, a reqType of PUT, and any exception while building;
        // here, unlike the missing-client case, the callback is told with HTTP_EXCEPTION.
        if (innerRequest == null) {
            NetworkLogger.e("request can not be null!");
            if (callback != null) {
                callback.onFailure(HTTP_EXCEPTION);
            }
            return;
        }

        Call call = mOkHttpClient.newCall(innerRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) {
                    return;
                }
                callback.onFailure(HTTP_EXCEPTION);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }
                // The status code is not checked here. The body text of any response goes on to
                // parsing or onSuccess, and it may be null; a body cut short is a transport failure.
                String resultJson;
                try {
                    resultJson = getResponseBody(response);
                } catch (IOException e) {
                    callback.onFailure(HTTP_EXCEPTION);
                    return;
                }
                // With needParse, a null parser or parserBody returning false gives
                // PARSE_EXCEPTION, and success delivers getResultEntity rather than the text;
                // without it the raw text, possibly null, is delivered.
                if (request.needParse) {
                    if (parser == null || !parser.parserBody(resultJson)) {
                        callback.onFailure(PARSE_EXCEPTION);
                        return;
                    }
                    callback.onSuccess(parser.getResultEntity());
                } else {
                    callback.onSuccess(resultJson);
                }
            }
        });
    }

    /**
     * 支持 GET 以及 POST 请求（不包含文件流上传请求）
     */
    public <T extends BaseResponse> void postAsyncHttp(final BaseRequest request, final T parser, final NetworkCallback callback) {
        // Same flow as getAsyncHttp: the HTTP method comes from request.reqType inside
        // buildRequest, not from which of the two methods is called.
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request innerRequest = null;
        try {
            innerRequest = buildRequest(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (innerRequest == null) {
            NetworkLogger.e("request can not be null!");
            if (callback != null) {
                callback.onFailure(HTTP_EXCEPTION);
            }
            return;
        }

        Call call = mOkHttpClient.newCall(innerRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) {
                    return;
                }
                callback.onFailure(HTTP_EXCEPTION);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }
                String resultJson;
                try {
                    resultJson = getResponseBody(response);
                } catch (IOException e) {
                    callback.onFailure(HTTP_EXCEPTION);
                    return;
                }
                if (request.needParse) {
                    if (parser == null || !parser.parserBody(resultJson)) {
                        callback.onFailure(PARSE_EXCEPTION);
                        return;
                    }
                    callback.onSuccess(parser.getResultEntity());
                } else {
                    callback.onSuccess(resultJson);
                }
            }
        });
    }

    private void initIfNeed() {
        if (mOkHttpClient == null) {
            try {
                // Obtains the process's Application through ActivityThread.currentApplication by
                // reflection; any failure is printed and leaves the client null, so the caller
                // logs and returns.
                Application application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null, (Object[]) null);
                if (application != null) {
                    init(application);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 支持文件如果上传，需要指定 ContentType
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, LinkedHashMap<String, String> extentionInfo, ProgressListener progressListener) {
        // Overwrites any headers already on the request with this map, even when the map is null.
        request.headers = extentionInfo;
        putAsyncHttp(request, progressListener);
    }

    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, final ProgressListener progressListener) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        // Null when no file exists at filePath; then no ProgressListener method is called, not
        // even onStart.
        Request innerRequest = buildPutRequest(request, progressListener);
        if (innerRequest == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(innerRequest);
        // Sent on the caller's thread before enqueue, so it precedes the result callbacks.
        if (progressListener != null) {
            progressListener.onStart();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (progressListener != null) {
                    progressListener.onFailure(HTTP_EXCEPTION, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is read; the response is closed so its connection is released.
                response.close();
                // isSuccessful means status 200 to 299; anything else, e.g. 403, reports
                // RESULT_EXCEPTION.
                if (response.isSuccessful()) {
                    if (progressListener != null) {
                        progressListener.onFinished();
                    }
                } else {
                    if (progressListener != null) {
                        progressListener.onFailure(RESULT_EXCEPTION, "Result Error");
                    }
                }
            }
        });
    }

    private Request buildRequest(BaseRequest request) {
        if (request == null) {
            return null;
        }
        Request okRequest = null;
        switch (request.reqType) {
            case GET:
                Request.Builder builder0 = new Request.Builder();
                builder0.url(request.reqUrl);
                // GET carries no body; reqBody, extInfo and buildType are not used.
                builder0.method("GET", null);

                if (request.headers != null) {
                    // Replaces the builder's whole header set with the map's entries.
                    builder0.headers(Headers.of(request.headers));
                }

                okRequest = builder0.build();
                break;
            case POST:
                RequestBody innerBody = null;
                // FORM_DATA and JSON convert the whole request, BYTE uses extInfo and TEXT uses
                // reqBody; a null buildType makes this switch throw, which the caller catches and
                // reports as HTTP_EXCEPTION.
                switch (request.buildType) {
                    case FORM_DATA:
                        innerBody = RequestBodyConvert.convertForForm(request);
                        break;
                    case BYTE:
                        innerBody = RequestBodyConvert.convertForByte(request.extInfo);
                        break;
                    case JSON:
                        innerBody = RequestBodyConvert.convertForJSON(request);
                        break;
                    case TEXT:
                        innerBody = RequestBodyConvert.mapForBody(request.reqBody);
                        break;
                }

                Request.Builder builder1 = new Request.Builder();
                builder1.url(request.reqUrl);
                builder1.post(innerBody);
                if (request.headers != null) {
                    builder1.headers(Headers.of(request.headers));
                }

                okRequest = builder1.build();
                break;
        }
        return okRequest;
    }

    private Request buildPutRequest(UploadRequest request, final ProgressListener progressListener) {
        // filePath must be non-null, since new File(null) throws NullPointerException and
        // putAsyncHttp does not catch it.
        File file = new File(request.filePath);
        if (!file.exists()) {
            return null;
        }

        //以文件对象的 identityHashCode 作为标识
        int contentId = System.identityHashCode(file);
        ProgressRequestBody body = new ProgressRequestBody(contentId, MediaType.parse(request.contentType), file, progressListener);
        Request.Builder builder = new Request.Builder();
        builder.url(request.reqUrl);
        builder.put(body);

        if (request.headers != null) {
            builder.headers(Headers.of(request.headers));
        }

        return builder.build();
    }

    /**
     * Returns null for a null response or body. Otherwise the whole body is decoded as one string,
     * and the body is closed. A body that cannot be read to its end throws.
     */
    private String getResponseBody(Response response) throws IOException {
        if (response == null) {
            return null;
        }
        Charset UTF8 = Charset.forName("UTF-8");
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return null;
        }

        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
            // Closed before rethrowing so the connection is released; the request methods then
            // report HTTP_EXCEPTION.
            responseBody.close();
            throw e;
        }
        Buffer buffer = source.buffer();

        // UTF-8 stays the charset when there is no Content-Type, no charset parameter, or one the
        // runtime does not support.
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

        // Reading from a clone leaves the source buffer unconsumed until the body is closed.
        String body = buffer.clone().readString(charset);
        responseBody.close();
        return body;
    }

    /**
     * Used raw by the request methods: onSuccess gets getResultEntity's value or the body String,
     * depending on needParse.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T data);

        void onFailure(int errCode);
    }
}
