/*
 * Serves Dart HTTP calls on inke_network through the IKNetworkManager singleton. get and post are
 * handed to a worker pool, where getRequest or postRequest build the url from the given url, the
 * AtomSdk device parameters and the call's queryParams, and then start an async request.
 * GetCallback or PostCallback later answers the Dart result on the main thread.
 */
package inke.network;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.atom.AtomSdk;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * NetworkPlugin
 */
public class NetworkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_network");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            // getApplication may yield null, which is passed on as is; the call always answers
            // success with null.
            IKNetworkManager.getInstance().init(getApplication());
            result.success(null);
        } else if (call.method.equals("get")) {
            // Not answered here: the task, or the callback it creates, answers the result once the
            // request ends or fails.
            ThreadPools.WORKER_POOL.get().submit(new GetRequestTask(this, call, result));
        } else if (call.method.equals("post")) {
            ThreadPools.WORKER_POOL.get().submit(new PostRequestTask(this, call, result));
        } else {
            result.notImplemented();
        }
    }


    /**
     * Device parameters are appended before the query parameters, so a key present in both appears
     * twice in the url. headers is the raw Dart map and is null when absent.
     */
    final void getRequest(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        Map<String, Object> deviceInfo = filterStringParams(AtomSdk.getInstance().getDeviceInfo().getAtomParams());
        Map<String, Object> queryParam = call.argument("queryParams");
        Map headers = call.argument("headers");
        BaseRequest request = new BaseRequest();
        // A null or empty url throws here, before any request is made.
        request.reqUrl = buildUrl(url, deviceInfo, queryParam);
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        request.headers = headers;
        request.needParse = false;
        BaseResponse response = new BaseResponse(BaseModel.class);
        IKNetworkManager.getInstance().getAsyncHttp(request, response, new GetCallback(this, result));
    }

    /**
     * Builds the url exactly as getRequest does, and also takes the body map from the call.
     */
    final void postRequest(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        Map<String, Object> deviceInfo = filterStringParams(AtomSdk.getInstance().getDeviceInfo().getAtomParams());
        Map<String, Object> queryParam = call.argument("queryParams");
        Map headers = call.argument("headers");
        Map<String, Object> map = call.argument("body");
        BaseRequest request = new BaseRequest();
        request.reqUrl = buildUrl(url, deviceInfo, queryParam);
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.headers = headers;
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.needParse = false;
        // The body is copied into a new HashMap before it is attached to the request. Without a
        // body, the request's own empty map stays and an empty body is sent.
        if (map != null) {
            request.reqBody = new HashMap<>(map);
        }
        BaseResponse response = new BaseResponse(BaseModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new PostCallback(this, result));
    }

    /**
     * Appends each entry with a non-null value from every map as key=value, in map iteration
     * order. Only values are encoded, as UTF-8 form data, so a space becomes + while keys go as
     * given. Example: /api with a=1 and b="x y" gives /api?a=1&b=x+y, and /api?k=v gives
     * /api?k=v&a=1&b=x+y. Null or empty maps add nothing, which leaves the result ending in ? or
     * &.
     */
    public String buildUrl(String baseUrl, Map<String, Object>... maps) {

        if (TextUtils.isEmpty(baseUrl))
            throw new IllegalAccessError("URL为空");

        StringBuffer sb = new StringBuffer();

        // 封装url
        if (Uri.parse(baseUrl).getQueryParameterNames().size() != 0) {
            sb.append(baseUrl + "&");
        } else if (baseUrl.charAt(baseUrl.length() - 1) != '?') {
            sb.append(baseUrl + "?");
        } else {
            sb.append(baseUrl);
        }

        if (maps != null) {
            for (Map<String, Object> m : maps) {
                if (m == null || m.size() <= 0)
                    continue;
                for (Map.Entry<String, Object> entry : m.entrySet()) {

                    if (entry.getValue() == null)
                        continue;
                    try {
                        String key = entry.getKey();
                        Object value = entry.getValue();

                        // 只对value编码；已有分隔符时不再追加
                        if (sb.lastIndexOf("?") != sb.length() - 1 && sb.lastIndexOf("&") != sb.length() - 1) {
                            sb.append("&");
                        }

                        sb.append(key + "=" + URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reflective lookup of the process Application through ActivityThread.currentApplication; any
     * failure is printed and yields null.
     */
    private Application getApplication() {
        try {
            final Class clazz = Class.forName("android.app.ActivityThread");
            final Method method = clazz.getMethod("currentApplication");
            final Application app = (Application) method.invoke(null, (Object[]) null);
            if (null != app) {
                return app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps entries with non-null string values in a map typed for buildUrl; a null source gives
     * an empty map, which buildUrl skips.
     */
    private Map<String, Object> filterStringParams(Map<String, String> source) {
        HashMap<String, Object> map = new HashMap<>();
        if (null != source) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                if (null != entry.getValue() && entry.getValue() instanceof String) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return map;
    }
}
