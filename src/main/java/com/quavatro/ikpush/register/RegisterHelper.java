/*
 * Builds JSON registration requests and posts them to the push backend configured in PushFacade.
 * Each public entry point moves its work onto a new thread, assembles a common body through
 * buildRequest, and posts it asynchronously with a callback that only logs. Device and uid
 * registration use different config URLs, and both carry a one-element meta list of push type and
 * token. unRegister sends the uid body without meta. Config headers are added to the URL as query
 * parameters rather than as HTTP headers.
 */
package com.quavatro.ikpush.register;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ikpush.utils.AppUtils;
import com.quavatro.ikpush.utils.BuildProps;

import push.core.PushFacade;
import app.json.JsonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RegisterHelper {

    /**
     * Sends the token without a uid: buildRequest gets uid 0, so the body has no "id" key.
     */
    public static void registerByDeviceId(Context context, int pushType, String token) {
        Log.d("RegisterHelper", String.format(Locale.US, "registerByDeviceId pushType = %d, token = %s", pushType, token));

        AppUtils.runInNewThread(() -> {
            BaseRequest baseRequest = buildDeviceRequest(context);
            List<Meta> meta = new ArrayList<>(1);
            meta.add(new Meta(pushType, token));
            baseRequest.reqBody.put("meta", meta);
            IKNetworkManager.getInstance().postAsyncHttp(baseRequest, new BaseResponse<>(BaseModel.class), new RegisterDeviceCallback());
        });
    }

    public static void register(Context context, int uid, int pushType, String token) {
        // Zero and negative uids, such as the loaders' initial or cleared values, are dropped
        // before any thread is started.
        if (uid <= 0) {
            return;
        }
        Log.d("RegisterHelper", String.format(Locale.US, "uid = %d, pushType = %d, token = %s", uid, pushType, token));

        AppUtils.runInNewThread(() -> {
            BaseRequest baseRequest = buildUidRequest(context, uid);
            List<Meta> meta = new ArrayList<>(1);
            meta.add(new Meta(pushType, token));
            baseRequest.reqBody.put("meta", meta);
            IKNetworkManager.getInstance().postAsyncHttp(baseRequest, new BaseResponse<>(BaseModel.class), new RegisterCallback());
        });
    }

    /**
     * Posts the uid body to the same register URL but without a meta list; non-positive uids are
     * ignored.
     */
    public static void unRegister(Context context, int uid) {
        if (uid <= 0) {
            return;
        }
        Log.d("RegisterHelper", "unRegister: uid = " + uid);
        AppUtils.runInNewThread(() -> {
            BaseRequest baseRequest = buildUidRequest(context, uid);
            IKNetworkManager.getInstance().postAsyncHttp(baseRequest, new BaseResponse<>(BaseModel.class), new UnregisterCallback());
        });
    }

    private static BaseRequest buildDeviceRequest(Context context) {
        String url = appendQueryParams(getPushConfig().getDeviceRegisterUrl(), getPushConfig().getHeaders());
        return buildRequest(context, url, 0);
    }

    private static BaseRequest buildUidRequest(Context context, int uid) {
        String url = appendQueryParams(getPushConfig().getRegisterUrl(), getPushConfig().getHeaders());
        return buildRequest(context, url, uid);
    }

    private static BaseRequest buildRequest(Context context, String url, int uid) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.reqUrl = url;
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.POST;
        baseRequest.buildType = IKNetworkManager.BUILD_TYPE.JSON;

        // 定义请求参数
        HashMap<String, Object> reqBody = new HashMap<>();
        reqBody.put("platform", 2);
        reqBody.put("app", getPushConfig().getAppName());
        reqBody.put("version", getVersionCode(context));
        reqBody.put("model", Build.BRAND);
        // uid 0 marks a device-only request, so the id key is left out; other uids are sent as
        // strings.
        if (uid != 0) {
            reqBody.put("id", String.valueOf(uid));
        }
        reqBody.put("device_id", getPushConfig().getSmid());
        // ROM info is serialised to a JSON string first, so it sits inside the body as text.
        reqBody.put("rom", JsonUtils.toJson(BuildProps.getRomInfo()));
        reqBody.put("notify_enable", AppUtils.areNotificationsEnabled(context) ? 1 : 0);
        baseRequest.reqBody = reqBody;

        return baseRequest;
    }

    /**
     * Turns versionName into an int by keeping the first dot-separated part as is and padding each
     * later single-digit part to two digits; for example "3.5.12" gives "30512", which is 30512.
     * Later parts with two or more digits are appended unchanged. A missing PackageManager gives
     * 0, and any lookup or parse failure, such as a non-numeric part, keeps the default 1.
     */
    private static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            return 0;
        }
        int versionCode = 1;
        try {
            String versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
            StringBuilder sb = new StringBuilder();
            int index = 0;
            for (String s : versionName.split("\\.")) {
                if (index == 0) {
                    sb.append(s);
                } else {
                    if (s.length() == 1) {
                        sb.append("0").append(s);
                    } else {
                        sb.append(s);
                    }
                }
                index++;
            }
            versionCode = Integer.parseInt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Appends each entry with a non-null value as key=URL-encoded value; keys are not encoded. A
     * URI that already has query parameters is kept as it is, and new pairs follow with "&".
     * Otherwise a "?" is added unless one is already last. For example, "/reg" with {a: "x y"}
     * gives "/reg?a=x+y".
     */
    private static String appendQueryParams(String uri, Map<String, String> queryParams) {
        if (TextUtils.isEmpty(uri)) {
            // A null or empty URL throws IllegalAccessError, an Error subclass, so catch blocks
            // for Exception do not stop it.
            throw new IllegalAccessError("URL为空");
        }

        StringBuilder urlBuilder = new StringBuilder();
        if (Uri.parse(uri).getQueryParameterNames().size() != 0) {
            urlBuilder.append(uri);
        } else {
            if (uri.charAt(uri.length() - 1) != '?') {
                urlBuilder.append(uri).append("?");
            } else {
                urlBuilder.append(uri);
            }
        }

        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }

                String key = entry.getKey();
                String value = entry.getValue();
                // Adds "&" unless the builder ends in "?", so the first pair after a fresh "?"
                // gets no separator.
                if (urlBuilder.lastIndexOf("?") != urlBuilder.length() - 1) {
                    urlBuilder.append("&");
                }
                try {
                    urlBuilder.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return urlBuilder.toString();
    }

    private static class Meta implements Serializable {

        int push_type;
        String token;

        Meta(int push_type, String token) {
            this.push_type = push_type;
            this.token = token;
        }

    }

    /**
     * Reads the shared PushFacade config on each call; every URL, header, app name and device id
     * in a request comes from here.
     */
    private static PushFacade.PushConfig getPushConfig() {
        return PushFacade.getInstance().getConfig();
    }

}
