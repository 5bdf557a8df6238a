/*
 * Wraps one shared OkHttp client for asynchronous GET and POST requests with parsed replies, and
 * for PUT file uploads that report progress. The client comes from init(Context), which picks a
 * cache directory and sets timeouts, a disk cache and a socket factory, or from
 * init(OkHttpClient). Every request method first tries to create it from the current Application.
 * Requests are built from a BaseRequest, and OkHttp's worker threads deliver results to a
 * NetworkCallback or ProgressListener. Each response body is read and closed inside these
 * callbacks.
 */
package com.obronix.common.newconnection.api;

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
import com.wellara.core.network.utils.SSLFactory;
import com.quavatro.ingkee.logger.IKLog;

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

import org.json.JSONException;
import org.json.JSONObject;

public class NewConnNetworkManager {
    private static final String TAG = "NewConnNetworkManager";

    private static final NewConnNetworkManager sInstance = new NewConnNetworkManager();

    /**
     * Stays null until init runs. init(Context) will not replace an existing client, but
     * init(OkHttpClient) overwrites it without any check.
     */
    private OkHttpClient mOkHttpClient;

    private NewConnNetworkManager() {

    }

    public static NewConnNetworkManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        if (context == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }

        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("NewIkNetworkManager init");
        File cacheDir;
        // The external cache is used only when external storage is mounted. Otherwise the internal
        // cache is used, and the files directory covers the case where either call returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }

        // 15 s to connect, 20 s per read or write, and a disk cache of 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir.getAbsoluteFile(), 10 * 1024 * 1024));
        httpBuilder.sslSocketFactory(SSLFactory.sslContext.getSocketFactory());

        init(httpBuilder.build());
    }

    public void init(OkHttpClient okHttpClient) {
        this.mOkHttpClient = okHttpClient;
    }

    /**
     * Returns silently, with no callback, when no client can be created or no request can be
     * built, for example a null request or a PUT type. The HTTP method comes from req.reqType, not
     * from which of these methods is called.
     */
    public <T extends BaseResponse> void getAsyncHttp(final BaseRequest req, T baseResponse, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init NewIkNetworkManager first!");
            return;
        }
        Request preRequest = null;
        try {
            // Exceptions from building the request, such as OkHttp rejecting a malformed URL with
            // IllegalArgumentException, are printed and then treated like a null request.
            preRequest = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (preRequest == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        Call asyncRequest = mOkHttpClient.newCall(preRequest);
        asyncRequest.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IKLog.e(TAG, "request onFailure call = " + call.toString() + " eee = ", e);
                if (callback != null) {
                    // Only transport errors, which OkHttp reports as IOException, arrive here as
                    // code 1001. Replies with HTTP error statuses go to onResponse instead.
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read whatever the status code. If it is not JSON, the JSONException
                // is printed and onSuccess still runs with whatever result entity the response
                // object holds.
                String body = getResponseBody(response);
                if (callback != null) {
                    try {
                        baseResponse.parserBody(body, new JSONObject(body));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(baseResponse.getResultEntity());
                }
            }
        });
    }

    /**
     * Same flow as getAsyncHttp, except that failures are not logged and the body is read with
     * string(). That call reads and closes the body, and an IOException while reading goes back to
     * OkHttp without any callback.
     */
    public <T extends BaseResponse> void postAsyncHttp(final BaseRequest req, T baseResponse, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        Request preRequest = null;
        try {
            preRequest = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (preRequest == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        Call asyncRequest = mOkHttpClient.newCall(preRequest);
        asyncRequest.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                NetworkLogger.i(body);
                if (callback != null) {
                    try {
                        baseResponse.parserBody(body, new JSONObject(body));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(baseResponse.getResultEntity());
                }
            }
        });
    }

    /**
     * Sends the file at req.filePath with PUT, using postParams as headers. When the file does not
     * exist, this logs and returns before onStart, so the listener hears nothing. onStart runs on
     * the calling thread, before the request is queued.
     */
    public <T extends BaseResponse> void putAsyncHttp(final UploadRequest req, LinkedHashMap<String, String> postParams, final ProgressListener listener) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        Request uploadRequest = buildPutRequest(req, postParams, listener);
        if (uploadRequest == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call asyncRequest = mOkHttpClient.newCall(uploadRequest);
        if (listener != null) {
            listener.onStart();
        }
        asyncRequest.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(1001, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is read; the response is closed so its connection is released.
                response.close();
                // isSuccessful means a status from 200 to 299. The status is kept on the Response,
                // so it can still be read after close.
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(1002, "Result Error");
                    }
                }
            }
        });
    }

    /**
     * PUT yields null here, which makes the callers log and give up; uploads go through
     * buildPutRequest instead. The POST body source depends on buildType: TEXT uses reqBody, BYTE
     * uses extInfo, and JSON or FORM_DATA use the whole request.
     */
    private Request buildRequest(BaseRequest req) {
        if (req == null) {
            return null;
        }
        Request requset = null;
        switch (req.reqType) {
            case PUT:
                break;
            case GET: {
                Request.Builder builder = new Request.Builder();
                builder.url(req.reqUrl);
                builder.method("GET", null);
                requset = builder.build();
                break;
            }
            case POST: {
                RequestBody body = null;
                switch (req.buildType) {
                    case TEXT:
                        body = RequestBodyConvert.mapForBody(req.reqBody);
                        break;
                    case BYTE:
                        body = RequestBodyConvert.convertForByte(req.extInfo);
                        break;
                    case JSON:
                        body = RequestBodyConvert.convertForJSON(req);
                        break;
                    case FORM_DATA:
                        body = RequestBodyConvert.convertForForm(req);
                        break;
                }
                Request.Builder builder = new Request.Builder();
                builder.url(req.reqUrl);
                builder.post(body);
                requset = builder.build();
                break;
            }
        }
        return requset;
    }

    /**
     * Gets the Application through a reflective call to the static
     * ActivityThread.currentApplication, so callers need no Context. Any failure is printed and
     * leaves the client null, and the calling method then logs and returns.
     */
    private void initIfNeed() {
        if (mOkHttpClient == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null, (Object[]) null);
                if (app != null) {
                    NewConnNetworkManager.getInstance().init(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Buffers the whole body, then reads a clone so the source's buffer stays unconsumed until the
     * body is closed. The charset comes from Content-Type and defaults to UTF-8, also when the
     * declared charset is unsupported.
     */
    private String getResponseBody(Response response) {
        final Charset UTF8 = Charset.forName("UTF-8");
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        String body = buffer.clone().readString(charset);
        // Closing after the clone is read releases the connection; the returned string does not
        // depend on the closed source.
        responseBody.close();
        return body;
    }

    /**
     * Called on OkHttp worker threads. onFailure receives 1001 for transport errors, and onSuccess
     * receives the parsed entity, which may be null.
     */
    public interface NetworkCallback<T> {
        void onFailure(int errorCode);

        void onSuccess(T resultEntity);
    }

    public enum REQ_TYPE {
        GET,
        POST,
        PUT
    }

    public enum BUILD_TYPE {
        FORM_DATA,
        BYTE,
        JSON,
        TEXT
    }

    /**
     * Returns null when the file is missing. The progress body is identified by the identity hash
     * of this new File object, and Headers.of(postParams) replaces any headers already set on the
     * builder.
     */
    private Request buildPutRequest(UploadRequest req, LinkedHashMap<String, String> postParams, ProgressListener listener) {
        File file = new File(req.filePath);
        if (!file.exists()) {
            return null;
        }

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(
                System.identityHashCode(file),
                RequestBodyConvert.TEXT_ONLY,
                file, listener);
        Request.Builder builder = new Request.Builder();
        builder.url(req.reqUrl);
        builder.put(progressRequestBody);
        Headers header = Headers.of(postParams);
        builder.headers(header);
        return builder.build();
    }

}
