/*
 * Runs WeChat login and bind in two halves. login checks the SDK and app id, lazily creating the
 * IWXAPI, then sends an authorization request tagged with a fresh random state kept in
 * pendingState. The authorization reply comes back later through handleLoginResponse, which
 * accepts it once and only when its state matches, or through handleBindResponse. These pass the
 * returned code to requestLogin or requestBind, which store the client listener and post the code
 * to the server. Replies go to WechatLoginCallback or WechatBindCallback. setAppCredentials and
 * setModelClass must be called before login.
 */
package com.obronix.common.user.wechat;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.AppContext;
import com.obronix.common.user.UserResources;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.sdkcheck.SdkAvailability;
import com.obronix.common.user.we_chat.bean.WxUserInfo;
import com.obronix.common.user.marker.UserMarker;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

public class WechatLoginManager<T extends NvwaUserModel> implements UserMarker {
    private static WechatLoginManager instance;

    /**
     * One SecureRandom shared by every state value this class generates.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    private IWXAPI api;

    private String appId;
    private String appSecret;
    private final int modeLogin = 0, modeBind = 1;

    private WxUserInfo userInfo = null;

    /**
     * State of the single outstanding authorization request; null when none is outstanding or once
     * a reply has been checked against it.
     */
    private String pendingState = null;
    private String pendingCode = null;
    private long requestStamp = 0;
    private String stateToken = "";

    /**
     * Read by both callbacks to pick the UserManager for the model type.
     */
    Class<T> modelClass;

    /**
     * Set by requestLogin and requestBind and read when the server reply arrives, so a second
     * request before the first reply replaces the listener that both replies will use.
     */
    WechatLoginListener loginListener;
    WechatBindListener bindListener;

    public WechatLoginManager() {

    }

    /**
     * Returns null and ensures the API exists when the WeChat SDK class is present and appId is
     * non-empty; otherwise logs the message and returns it without creating the API.
     */
    private String validateConfig() {
        String error = null;
        if (!SdkAvailability.isWechatSdkPresent()) {
            error = "未添加微信SDK依赖";
        } else if (TextUtils.isEmpty(appId)) {
            error = "微信APP_ID为空";
        }
        if (TextUtils.isEmpty(error)) {
            if(api == null) {
                api = WXAPIFactory.createWXAPI(AppContext.getContext(), appId, false);
            }
        } else {
            IKLog.e("WXAccount", error);
        }
        return error;
    }

    /**
     * Lazily creates the shared instance under the class lock.
     */
    public static WechatLoginManager getInstance() {
        if (instance == null) {
            synchronized (WechatLoginManager.class) {
                if (instance == null) {
                    instance = new WechatLoginManager();
                }
            }
        }
        return instance;
    }

    public boolean isWechatInstalled() {
        validateConfig();
        return api.isWXAppInstalled();
    }

    /**
     * After this call, the next validateConfig creates a new API object.
     */
    public void detachApi() {
        if(api != null) {
            api.detach();
            api = null;
        }
    }

    public void setModelClass(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Creating the API needs appId, so credentials must be set before isWechatInstalled or login.
     */
    public void setAppCredentials(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        validateConfig();
    }

    public void login(WechatLoginClientListener listener) {
        String error = validateConfig();
        if (!TextUtils.isEmpty(error)) {
            listener.onError(new NvwaError(-1, error));
            return;
        }

        // isWechatInstalled repeats the config check; having passed above, it only asks the API.
        if (!isWechatInstalled()) {
            listener.onError(new NvwaError(-1, "未安装微信"));
            return;
        }

        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A new state replaces any earlier pending one, so a reply to an older request no longer
        // matches.
        pendingState = newState();
        req.state = pendingState;
        // A failed send is only logged; the client listener is not called.
        if (!api.sendReq(req)) {
            IKLog.d("wxRegister:" + AppContext.getContext().getString(UserResources.login_goto_checkwx));
        }
    }

    /**
     * Does nothing for a null bundle, leaving any pending state in place.
     */
    public void handleLoginResponse(Bundle bundle, WechatLoginListener<T> listener) {
        if(bundle == null) {
            return;
        }
        SendAuth.Resp resp = new SendAuth.Resp(bundle);
        // The pending state is cleared before the comparison, so a second reply with the same
        // state is refused as a mismatch.
        String expectedState = pendingState;
        pendingState = null;
        if (expectedState == null || !expectedState.equals(resp.state)) {
            if (listener != null) {
                listener.onError(new NvwaError(-1, "state mismatch"));
            }
            return;
        }
        // A cancelled or denied authorization carries no code.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            if (listener != null) {
                listener.onError(new NvwaError(resp.errCode, "auth failed"));
            }
            return;
        }
        // The bundle's code goes to requestLogin together with the same listener.
        requestLogin(bundle.getString("_wxapi_sendauth_resp_token"), listener);
    }

    /**
     * Sixteen random bytes, each written as two lowercase hex digits, give a 32-character state;
     * for example a byte of -1 becomes 255 after masking with 0xff and prints as ff, while a byte
     * of 5 prints as 05.
     */
    private static String newState() {
        byte[] bytes = new byte[16];
        STATE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Also callable directly with a code obtained elsewhere; the listener is stored before the
     * request so the callback can find it.
     */
    public void requestLogin(String code, WechatLoginListener<T> listener) {
        loginListener = listener;
        // WeChat sends the authorization code with empty openid and token, whereas the QQ calls
        // send the openid and token with an empty code.
        LoginNetManager.trilateralLogin("weixin", appId, "", code, "", null, modelClass)
                .doOnNext(loginCallback)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("[Login] - loginWithWeChat"));
    }

    public void handleBindResponse(Bundle bundle, WechatBindListener listener) {
        SendAuth.Resp resp = new SendAuth.Resp(bundle);
        // Only a successful authorization reaches requestBind; any other errCode goes to the
        // listener with that code.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            listener.onError(new NvwaError(resp.errCode, "auth failed"));
            return;
        }
        requestBind(bundle.getString("_wxapi_sendauth_resp_token"), listener);
    }

    public void requestBind(String code, WechatBindListener listener) {
        bindListener = listener;
        LoginNetManager.trilateralBind("weixin", appId, "", code, "")
                .doOnNext(bindCallback)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("[Login] - loginWithWeChat"));
    }

    /**
     * These initialisers run during construction and capture this instance; the callbacks read its
     * fields only when a reply arrives.
     */
    private rx.functions.Action1<RspNvwaDefault<T>> loginCallback = new WechatLoginCallback<>(this);

    private rx.functions.Action1<RspNvwaDefault<PhoneBindInfoModel>> bindCallback = new WechatBindCallback(this);
}
