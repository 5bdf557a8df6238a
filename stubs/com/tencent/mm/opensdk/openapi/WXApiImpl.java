// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: answers as the
// WeChat app does. A sign-in request is answered by starting the app's <package>.wxapi.WXEntryActivity
// with a fresh auth code and the request's state; each code stands for this device's WeChat user.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.utils.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WXApiImpl implements IWXAPI {

    private static final String TAG = "MicroMsg.SDK";

    // auth code -> open id of the WeChat user it was issued for
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();

    private final Context context;
    private final String appId;
    private boolean registered;

    WXApiImpl(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /**
     * The open id of the WeChat user an auth code was issued for, or null for a code WeChat never
     * issued (what the back end learns when it redeems a code).
     */
    public static String openIdOf(String code) {
        return code == null ? null : ISSUED.get(code);
    }

    @Override
    public boolean registerApp(String appId) {
        registered = appId != null && appId.equals(this.appId);
        return registered;
    }

    @Override
    public boolean isWXAppInstalled() {
        // The answer comes through the app's entry activity, so it is possible only when one is declared.
        try {
            context.getPackageManager().getActivityInfo(entryActivity(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Only sign-in requests are answered, and any other request, such as a share, is refused,
        // unlike WeChat.
        if (!registered || !(req instanceof SendAuth.Req) || !isWXAppInstalled()) {
            Log.e(TAG, "sendReq refused, registered: " + registered);
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = UUID.randomUUID().toString().replace("-", "");
        resp.state = ((SendAuth.Req) req).state;
        ISSUED.put(resp.code, openId());

        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent().setComponent(entryActivity()).putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.i(TAG, "sendReq answered through " + intent.getComponent().getClassName());
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Only sign-in answers are handled here.
        if (extras == null || extras.getInt("_wxapi_command_type") != SendAuth.TYPE) {
            return false;
        }
        handler.onResp(new SendAuth.Resp(extras));
        return true;
    }

    @Override
    public void detach() {
        registered = false;
    }

    private ComponentName entryActivity() {
        String pkg = context.getPackageName();
        return new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity");
    }

    // The WeChat user signed in on this device, made once per install.
    private String openId() {
        SharedPreferences prefs = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
        String openId = prefs.getString("open_id", null);
        if (openId == null) {
            openId = "wx_" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("open_id", openId).apply();
        }
        return openId;
    }
}
