/*
 * Builds account handling from a UserManager that holds the model and from channel helpers for
 * phone, WeChat, QQ and visitor login. init keeps the model class, registers ComponentLoginEvents
 * with UserManager, gives the model class to the WeChat and QQ managers, sets up AppContext and,
 * if a user is already logged in, passes uid and session to AtomSdk. Phone and WeChat logins log
 * out first, and phone binding and each rebind step add the current uid from UserManager. The only
 * login state kept per instance is one BaseLoginExec. releaseLoginResource releases it along with
 * the QQ manager and the WeChat API.
 */
package com.obronix.common.user.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.atom.AtomSdk;
import com.obronix.common.user.AppContext;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserService;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.callback.ComponentLoginEvents;
import com.obronix.common.user.manager.UserManager;
import com.obronix.common.user.phonelogin.PhoneLoginExec;
import com.obronix.common.user.qq.QqLoginManager;
import com.obronix.common.user.visitor.VisitorLoginManager;
import com.obronix.common.user.wechat.WechatLoginExec;
import com.obronix.common.user.wechat.WechatLoginManager;

import org.json.JSONObject;

/**
 * Account state lives in UserManager, and each login channel runs through its own singleton
 * manager. init must run before any other method, because nearly all of them use userModelManager
 * or modelClass.
 */
public class UserServiceImpl<T extends NvwaUserModel> implements UserService<T> {

    /**
     * Set in init and passed to the helpers that build models: phone login, visitor login, logoff,
     * session check, phone bind, new phone rebind and WechatLoginExec.
     */
    private Class<T> modelClass;
    /**
     * Created in init for modelClass; all state queries such as uid, session and binding flags
     * read from it.
     */
    private UserManager userModelManager;
    /**
     * Null until the first WeChat client login or bind; at most one exec is held at a time.
     */
    private BaseLoginExec loginExec;

    @Override
    public void init(Context context, Class<T> clazz) {
        modelClass = clazz;
        userModelManager = UserManager.getInstance(modelClass);
        // ComponentLoginEvents is added as a listener, so UserManager can report login state
        // changes to it.
        userModelManager.addStateListener(ComponentLoginEvents.INSTANCE);
        // Both managers get the model class so they can build models of type T from their
        // responses.
        WechatLoginManager.getInstance().setModelClass(modelClass);
        QqLoginManager.getInstance().setModelClass(modelClass);
        AppContext.init(context);
        // Restores AtomSdk user info at startup for an account that is already logged in; a uid of
        // 10086 is sent as the string "10086" together with the session.
        if (isLogin()) {
            AtomSdk.Builder builder = AtomSdk.getInstance().newBuilder();
            builder.setUserInfo(String.valueOf(getUid()), getSession());
            builder.apply();
        }
    }

    @Override
    public void saveUserModel(T userModel, SaveUserModelListener listener) {
        userModelManager.saveUserModel(userModel, listener);
    }
    @Override
    public void saveFlutterUserModel(String userModel, SaveUserModelListener listener) {
        // The JSON string is loaded into a model by UserManager, not stored as text.
        userModelManager.loadUserModelFromJson(userModel, listener);
    }

    @Override
    public void fetchUserModel(FetchUserModelListener listener) {
        // Uses the current uid, so a logged-out state fetches for whatever uid UserManager reports
        // then.
        userModelManager.fetchUserModel(getUid(), listener);
    }

    @Override
    public T getUserModel() {
        // The cast is unchecked; it matches only because UserManager was obtained for modelClass
        // in init.
        return (T) userModelManager.getModel();
    }

    @Override
    public long getUid() {
        return userModelManager.getUid();
    }

    @Override
    public String getSession() {
        return userModelManager.getSid();
    }

    @Override
    public String getPhone() {
        // Returns the phone union id kept by UserManager, not a number stored in this class.
        return userModelManager.getPhoneUnionId();
    }

    @Override
    public boolean isWechatBind() {
        return userModelManager.hasWeixinBind();
    }

    @Override
    public boolean isPhoneBind() {
        return userModelManager.hasPhoneBind();
    }

    @Override
    public boolean isLogin() {
        return userModelManager.isLoggedIn();
    }

    @Override
    public void clearUserModel() {
        userModelManager.clearUserModel();
    }

    @Override
    public void logout() {
        userModelManager.logout();
    }

    @Override
    public void visitorLogin(int type, VisitorLoginListener listener) {
        VisitorLoginManager.getInstance().login(type, modelClass,listener);
    }

    @Override
    public void getPhoneLoginCode(String areaCode, String phone, PhoneLoginCodeListener listener) {
        PhoneLoginExec.getInstance().sendPhoneLoginCode(areaCode, phone, listener);
    }

    @Override
    public void loginByPhone(String areaCode, String phone, String code, PhoneLoginListener listener) {
        // The current account is logged out before the request is sent, whatever the login's
        // outcome.
        logout();
        PhoneLoginExec.getInstance().phoneLogin(areaCode, phone, code, modelClass, listener);
    }

    @Override
    public void loginByWeChat(Bundle data, WechatLoginListener<T> listener) {
        // Same logout-first order as phone login, here for a WeChat response carried in a Bundle.
        logout();
        WechatLoginManager.getInstance().handleLoginResponse(data, listener);
    }
    @Override
    public void loginByWeChat(String code, WechatLoginListener<T> listener) {
        logout();
        // Same logout-first order for the code-based WeChat login.
        WechatLoginManager.getInstance().requestLogin(code, listener);
    }
    @Override
    public void loginByWeChatClient(WechatLoginClientListener listener) {
        // Only one loginExec is kept at a time. An existing WechatLoginExec is reused, and
        // any other kind is released and replaced.
        if (!(loginExec instanceof WechatLoginExec)) {
            if (loginExec != null) {
                loginExec.release();
            }
            // Any earlier exec of another kind was released above before this one replaces it.
            loginExec = new WechatLoginExec<T>(modelClass);
        }
        ((WechatLoginExec) loginExec).login(listener);
    }

    @Override
    public void logoff(LogoffListener listener) {
        PhoneLoginExec.getInstance().logoff(modelClass, listener);
    }

    @Override
    public void getPhoneBindCode(String areaCode, String phone, PhoneBindCodeListener listener) {
        PhoneLoginExec.getInstance().sendPhoneBindCode(areaCode, phone, listener);
    }

    @Override
    public void phoneBind(String areaCode, String phone, String code, PhoneBindListener listener) {
        // Binds the phone to the uid of the account now logged in.
        PhoneLoginExec.getInstance().bindPhone(areaCode, phone, code, userModelManager.getUid(), modelClass, listener);
    }

    @Override
    public void bindByWechat(Bundle data, WechatBindListener listener) {
        // Binding keeps the current account, so there is no logout here, unlike loginByWeChat.
        WechatLoginManager.getInstance().handleBindResponse(data, listener);
    }
    @Override
    public void bindByWechat(String code, WechatBindListener listener) {
        WechatLoginManager.getInstance().requestBind(code, listener);
    }

    @Override
    public void bindByWechatClient(WechatBindClientListener listener) {
        // Same reuse rule as loginByWeChatClient, so login and bind share one exec.
        if (!(loginExec instanceof WechatLoginExec)) {
            if (loginExec != null) {
                loginExec.release();
            }
            loginExec = new WechatLoginExec<T>(modelClass);
        }
        ((WechatLoginExec) loginExec).bind(listener);
    }

    @Override
    public void updatePartialUserProfile(String data, UpdateUserProfileListener listener) {
        // A partial update goes to refreshUserModel, while the Flutter variant below goes to
        // updateProfile.
        userModelManager.refreshUserModel(data, listener);
    }
    @Override
    public void updateFlutterUserProfile(String data, UpdateUserProfileListener listener) {
        userModelManager.updateProfile(data,listener);
    }
    @Override
    public void sessionCheck(SessionCheckListener listener) {
        // Checks the session now held by UserManager.
        PhoneLoginExec.getInstance().checkSession(getSession(), modelClass, listener);
    }

    //======================qq==================================
    @Override
    public boolean isWechatInstall() {
        // Needs no Context, unlike the QQ check below.
        return WechatLoginManager.getInstance().isWechatInstalled();
    }

    @Override
    public boolean isQQInstall(Context context) {
        return QqLoginManager.getInstance().isQqInstalled(context);
    }

    @Override
    public void loginByQQ(Activity activity, QQLoginClientListener listener) {
        // No logout before QQ login, unlike the phone and WeChat login paths.
        QqLoginManager.getInstance().login(activity, listener);
    }

    @Override
    public void handleQQActivityResult(JSONObject object) {
        // Passes a QQ result object to QqLoginManager, which handles it for a QQ login in
        // progress.
        QqLoginManager.getInstance().dispatchResult(object);
    }

    @Override
    public void releaseLoginResource() {
        // loginExec may be null if no WeChat client flow has run yet.
        if (loginExec != null) {
            loginExec.release();
        }
        QqLoginManager.getInstance().release();
        // The QQ and WeChat singletons are released on every call, even when loginExec was null.
        WechatLoginManager.getInstance().detachApi();
    }

    @Override
    public void bindInfoCheck(Callback<PhoneBindInfoModel,String> listener) {
        // Fetches bind info without passing a uid or model class.
        PhoneLoginExec.getInstance().fetchBindInfo(listener);
    }

    @Override
    public void getOldPhoneReBindCode(String areaCode, String phone, OldPhoneRebindCodeListener listener) {
        // Each rebind step is tied to the current uid from UserManager.
        PhoneLoginExec.getInstance().sendOldPhoneRebindCode(areaCode, phone, userModelManager.getUid(),listener);
    }

    @Override
    public void phoneReBindOldCheck(String areaCode, String phone, String code, OldPhoneRebindListener listener) {
        PhoneLoginExec.getInstance().rebindOldPhone(areaCode,phone,code,userModelManager.getUid(),listener);
    }

    @Override
    public void getNewPhoneReBindCode(String areaCode, String phone, int force, String seqId, NewPhoneRebindCodeListener listener) {
        // force and seqId are passed to PhoneLoginExec without being changed.
        PhoneLoginExec.getInstance().sendNewPhoneRebindCode(areaCode,phone,userModelManager.getUid(),force,seqId,listener);
    }

    @Override
    public void phoneReBindNewCheck(String areaCode, String phone, String code, NewPhoneRebindListener listener) {
        // This last check also passes modelClass, the only rebind step that does.
        PhoneLoginExec.getInstance().rebindNewPhone(areaCode,phone,code,userModelManager.getUid(),modelClass,listener);
    }



}
