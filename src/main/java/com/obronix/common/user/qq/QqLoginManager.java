/*
 * Shared entry point for QQ login. login checks that the QQ SDK is on the classpath and an app id
 * is set, lazily creates the Tencent instance, then either asks QQ to authorize or, when the SDK
 * already holds a valid session, sends that session's token straight to the server. Each login
 * makes a new QqLoginListener, kept in loginListener, so dispatchResult can hand QQ's
 * authorization values to it. setAppId and setModelClass must run before login.
 */
package com.obronix.common.user.qq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.AppContext;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.sdkcheck.SdkAvailability;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class QqLoginManager<T extends NvwaUserModel> {
    private static QqLoginManager instance;
    private String appId;
    /**
     * Replaced on every login; dispatchResult always forwards to the most recent one.
     */
    QqLoginListener loginListener;
    private Tencent tencent;
    private Class<T> modelClass;

    private QqLoginManager() {

    }

    /**
     * Lazily created under the class lock; the instance is raw-typed, so the model type comes from
     * setModelClass rather than a type argument.
     */
    public static QqLoginManager getInstance() {
        if (instance == null) {
            synchronized (QqLoginManager.class) {
                if (instance == null) {
                    instance = new QqLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the SDK class is found and appId is non-empty, creating the Tencent
     * instance as a side effect; otherwise logs the message and returns it.
     */
    private String validateConfig() {
        String error = null;
        if (!SdkAvailability.isQqSdkPresent()) {
            error = "未添加 QQ SDK的依赖";
        } else if (TextUtils.isEmpty(appId)) {
            error = "QQ APP_ID为空";
        }

        if (TextUtils.isEmpty(error)) {
            initTencent();
        } else {
            IKLog.e("openSDK_LOG", error);
        }
        return error;
    }

    /**
     * Creates the instance only once; a later setAppId with another id keeps the first instance.
     */
    private void initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(appId, AppContext.getContext());
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
        initTencent();
    }

    public void login(Activity activity, QQLoginClientListener listener) {
        String error = validateConfig();
        if (!TextUtils.isEmpty(error)) {
            listener.onError(new NvwaError(-1, error));
            return;
        }

        // When QQ is missing the user sees a toast and the client also receives the error.
        if (!isQqInstalled(activity)) {
            Toast.makeText(activity, "未安装QQ客户端", Toast.LENGTH_SHORT).show();
            listener.onError(new NvwaError(-1, "未安装QQ客户端"));
        } else if (!tencent.isSessionValid()) {
            // tencent is set after construction; handleLoginValues only stores the returned token
            // in the SDK session when it is non-null.
            loginListener = new QqLoginListener(listener, appId, modelClass);
            loginListener.tencent = tencent;
            tencent.login(activity, "all", loginListener);
        } else {
            // A QQ session is held: QQ is not asked again, the held token logs in.
            loginListener = new QqLoginListener(listener, appId, modelClass);
            loginListener.tencent = tencent;
            // The held token supplies the openid and access token that a fresh authorization would
            // otherwise return through handleLoginValues.
            QQToken token = tencent.getQQToken();
            LoginNetManager.trilateralLogin("qq", appId, token.getOpenId(), "", token.getAccessToken(), null, modelClass)
                    .doOnNext(new QqLoginCallback<>(loginListener))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new DefaultSubscriber("QqLoginManager login()"));
        }
    }

    /**
     * Returns false when the config check fails, without asking the SDK.
     */
    public boolean isQqInstalled(Context context) {
        String error = validateConfig();
        if (!TextUtils.isEmpty(error)) {
            return false;
        }
        return tencent.isQQInstalled(context);
    }

    public void release() {
    }

    public void setModelClass(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Does nothing before the first login, since loginListener is only set there.
     */
    public void dispatchResult(JSONObject values) {
        if (loginListener != null) {
            loginListener.handleLoginValues(values);
        }
    }
}
