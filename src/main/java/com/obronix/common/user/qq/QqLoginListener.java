/*
 * Turns QQ's authorization values into a server login. handleLoginValues reads the token, expiry
 * and openid, copies them into the QQ SDK session when all are present, and sends a third-party
 * login whose reply goes to a QqLoginCallback holding this listener. QqLoginManager assigns
 * tencent after construction, and the callback and its fetch listener read modelClass and listener
 * from here. notifyResult reports to the client and does nothing when no client listener was
 * given.
 */
package com.obronix.common.user.qq;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.manager.LoginNetManager;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginListener<T extends NvwaUserModel> extends QqUiListener {
    Tencent tencent;
    QQLoginClientListener<T> listener;
    /**
     * Built during field initialisation with this instance as owner, so the callback reads
     * modelClass and tencent from this listener when the reply arrives, not when it is created.
     */
    private rx.functions.Action1<RspNvwaDefault<T>> resultCallback = new QqLoginCallback<>(this);
    private String appId;
    Class<T> modelClass;

    public QqLoginListener(QQLoginClientListener<T> listener, String appId, Class<T> modelClass) {
        this.appId = appId;
        this.listener = listener;
        this.modelClass = modelClass;
    }

    protected void handleLoginValues(JSONObject values) {
        // Logs only whether the values are null, never the values themselves.
        Log.d("qq_login","qq values = " + (values == null ? "null" : "[hidden]"));
        if (values == null) {
            notifyResult(false, -1, "QQUiListener --> doComplete() --> values==null");
            return;
        }

        String token = null;
        String expires = null;
        String openId = null;

        try {
            token = values.getString("access_token");  // 从该json串values中获取Token
            expires = values.getString("expires_in");
            openId = values.getString("openid");
            // The SDK session is updated only when a Tencent instance was assigned and all three
            // values are non-empty; the server login below is sent either way.
            if (tencent != null && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }

            // doOnNext sits before observeOn, so the callback runs on the thread that emits the
            // reply, and only later steps move to the main thread.
            LoginNetManager.trilateralLogin("qq", appId, openId, "", token, null, modelClass)
                    .doOnNext(resultCallback)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new DefaultSubscriber("LoginActivity loginWithThirdPlatformJ()"));
        } catch (JSONException e) {
            // getString throws when a key is absent, so a reply lacking any of the three fields
            // ends here and no login request is sent.
            e.printStackTrace();
            notifyResult(false, -1, "catch exception");
        }
    }

    /**
     * With isSuccess true, o must be a T; with false, o must be a String message, or the cast
     * fails.
     */
    final void notifyResult(boolean isSuccess, int code, Object o) {
        if (listener == null) {
            return;
        }
        if (isSuccess) {
            listener.onNewData((T) o);
        } else {
            listener.onError(new NvwaError(code, (String) o));
        }
    }
}
