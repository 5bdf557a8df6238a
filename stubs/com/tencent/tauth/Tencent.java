// Stand-in for QQ Connect (com.tencent.tauth), which no registry here serves: the app's handle on QQ. A
// login is answered as QQ answers, with a fresh token for this device's QQ user.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final QQToken token;
    private final Context context;

    private Tencent(Context context) {
        this.token = new QQToken();
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        // The app id is ignored here.
        return new Tencent(context);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isQQInstalled(Context context) {
        // QQ answers through the app's AuthActivity, so an answer is possible only when one is declared.
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, AuthActivity.class), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        // Answers at once without opening QQ and ignores the activity and scope, whereas QQ
        // Connect shows QQ's authorization screen.
        try {
            JSONObject values = new JSONObject();
            values.put("openid", openId());
            values.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            values.put("expires_in", "7776000");
            listener.onComplete(values);
            return 0;
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return -1;
        }
    }

    // The QQ user signed in on this device, made once per install.
    private String openId() {
        SharedPreferences prefs = context.getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
        String openId = prefs.getString("open_id", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("open_id", openId).apply();
        }
        return openId;
    }
}
