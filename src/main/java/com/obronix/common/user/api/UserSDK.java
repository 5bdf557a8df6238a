/*
 * Offers one typed entry point for user account work: keeping and reading the user model, visitor,
 * phone, WeChat and QQ login, phone and WeChat binding, profile updates, session checks and phone
 * rebinding. Each public method except init forwards to a single UserService kept in a field, so
 * init must run first. Subclasses fix the model type through getModelClass, which init hands to
 * the service. The only extra work done here is turning a Map profile update into JSON. A few
 * methods go by other names on the service: checkSession, isQQInstalled and loginByQQClient.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.wellara.core.framework.ComponentFramework;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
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

import java.util.Map;

/**
 * 用户SDK接口
 *
 */
public abstract class UserSDK<T extends NvwaUserModel> {

    /**
     * Null until init runs, so calling any other public method before init throws
     * NullPointerException.
     */
    private UserService<T> userService = null;


    /**
     * SDK入口
     */
    public void init(Context context) {
        // The service is looked up by its interface through ComponentFramework, so the concrete
        // implementation is whatever is registered there.
        userService = ComponentFramework.getInstance().getService(UserService.class);
        // This is the only place the subclass's model class reaches the service; the service uses
        // it to give back models of type T.
        userService.init(context, getModelClass());
    }

    /**
     * The model is handed over as given, and the outcome comes back through the listener.
     */
    public void saveUserModel(T userModel, SaveUserModelListener listener) {
        userService.saveUserModel(userModel, listener);
    }
    /**
     * Takes the model as a JSON string rather than a T; UserServiceImpl loads it through
     * UserManager.loadUserModelFromJson.
     */
    public void saveFlutterUserModel(String userModel, SaveUserModelListener listener) {
        userService.saveFlutterUserModel(userModel, listener);
    }

    /**
     * No uid is passed here; UserServiceImpl fills in the current uid itself.
     */
    public void fetchUserModel(FetchUserModelListener<T> listener) {
        userService.fetchUserModel(listener);
    }

    public T getUserModel() {
        return userService.getUserModel();
    }

    public long getUid() {
        return userService.getUid();
    }

    public String getSession() {
        return userService.getSession();
    }

    /**
     * In UserServiceImpl this value comes from UserManager.getPhoneUnionId.
     */
    public String getPhone() {
        return userService.getPhone();
    }

    public boolean isWechatBind() {
        return userService.isWechatBind();
    }

    public boolean isPhoneBind() {
        return userService.isPhoneBind();
    }

    public boolean isLogin() {
        return userService.isLogin();
    }

    public void clearUserModel() {
        userService.clearUserModel();
    }

    public void logout() {
         userService.logout();
    }

    /**
     * type is passed through unchanged, and its meaning is set by the visitor login code.
     */
    public void visitorLogin(int type, VisitorLoginListener<T> listener){
        userService.visitorLogin(type, listener);
    }

    /**
     * 获取手机验证码
     *
     * @param phone    手机号，字符串
     * @param listener 回调
     */
    public void getPhoneLoginCode(String areaCode, String phone, PhoneLoginCodeListener listener) {
        userService.getPhoneLoginCode(areaCode, phone, listener);
    }

    /**
     * 手机登录
     *
     * @param phone    手机号，字符串
     * @param code     验证码，字符串
     * @param listener 回调
     */
    public void loginByPhone(String areaCode, String phone, String code, PhoneLoginListener<T> listener) {
        // In UserServiceImpl this call logs the current account out before the phone login request
        // is made.
        userService.loginByPhone(areaCode, phone, code, listener);
    }

    public void loginByWeChat(Bundle data, WechatLoginListener<T> listener) {
        // This overload takes a Bundle of WeChat response data; the String overload below takes a
        // code instead, and both log out first in UserServiceImpl.
        userService.loginByWeChat(data, listener);
    }
    public void loginByWeChat(String code, WechatLoginListener<T> listener) {
        userService.loginByWeChat(code, listener);
    }
    public void loginByWeChatClient(WechatLoginClientListener listener) {
        // The client flow needs no Bundle or code from the caller; UserServiceImpl runs it through
        // a WechatLoginExec it keeps between calls.
        userService.loginByWeChatClient(listener);
    }

    public void logoff(LogoffListener listener) {
        userService.logoff(listener);
    }

    /**
     * 获取手机绑定验证码
     *
     * @param phone    手机号，字符串
     * @param listener 回调
     */
    public void getPhoneBindCode(String areaCode, String phone, PhoneBindCodeListener listener) {
        userService.getPhoneBindCode(areaCode, phone, listener);
    }

    /**
     * 手机绑定
     *
     * @param phone    手机号，字符串
     * @param code     验证码
     * @param listener 回调
     */
    public void phoneBind(String areaCode, String phone, String code, PhoneBindListener listener) {
        // No uid is passed; UserServiceImpl binds the phone to the uid of the account now logged
        // in.
        userService.phoneBind(areaCode, phone, code, listener);
    }

    public void bindByWechat(Bundle data, WechatBindListener listener) {
        // Unlike loginByWeChat, binding does not log the current account out in UserServiceImpl.
        userService.bindByWechat(data, listener);
    }

    public void bindByWechat(String code, WechatBindListener listener) {
        userService.bindByWechat(code, listener);
    }


    public void bindByWechatClient(WechatBindClientListener listener) {
        userService.bindByWechatClient(listener);
    }


    public void updatePartialUserProfile(Map<String, Object> data, UpdateUserProfileListener listener) {
        // The map is serialized to a JSON string with NwGson, so both overloads end in the same
        // service call; an empty map becomes the JSON text of an empty object.
        userService.updatePartialUserProfile(NwGson.get().toJson(data), listener);
    }
    public void updatePartialUserProfile(String data, UpdateUserProfileListener listener) {
        userService.updatePartialUserProfile(data, listener);
    }

    public void updateFlutterUserProfile(String data, UpdateUserProfileListener listener) {
        userService.updateFlutterUserProfile(data, listener);
    }

    public void checkSession(SessionCheckListener listener) {
        // The service method is called sessionCheck; UserServiceImpl checks the current session.
        userService.sessionCheck(listener);
    }

    //======================qq============================
    public boolean isQQInstalled(Context context) {
        // The context is needed so the QQ manager can test whether QQ is installed.
        return userService.isQQInstall(context);
    }
    public void loginByQQClient(Activity activity,QQLoginClientListener<T> listener) {
        // Unlike the phone and WeChat logins, UserServiceImpl does not log out before a QQ login.
        userService.loginByQQ(activity,listener);
    }


    /**
     * 检测旧手机号
     *
     * @param phone    字符串，旧手机号
     * @param code     字符串，旧手机号验证码
     * @param listener 回调
     */
    public void phoneReBindOldCheck(String areaCode, String phone, String code, OldPhoneRebindListener listener) {

        // The old phone check is made against the uid of the account now logged in in
        // UserServiceImpl.
        userService.phoneReBindOldCheck(areaCode,phone,code,listener);
    }

    /**
     * 获取新手机号验证码
     * @param areaCode 字符串
     * @param phone 字符串
     * @param force 数字
     * @param seqId 字符串
     * @param listener 回调
     */
    public void getNewPhoneReBindCode(String areaCode, String phone, int force, String seqId, NewPhoneRebindCodeListener listener) {
       // force is passed through as given and is not checked here.
       userService.getNewPhoneReBindCode(areaCode,phone, force,seqId,listener);
    }

    /**
     * 检测新手机验证码
     *
     * @param phone    字符串，新手机号
     * @param code     字符串，新手机号验证码
     *  @param listener 回调
     */
    public void phoneReBindNewCheck(String areaCode, String phone, String code, NewPhoneRebindListener listener) {
        // In UserServiceImpl this check also gets the model class, which the other rebind calls do
        // not.
        userService.phoneReBindNewCheck(areaCode,phone,code,listener);
    }

    /**
     * 旧手机号验证码
     */
    public void getOldPhoneReBindCode(String areaCode, String phone, OldPhoneRebindCodeListener listener) {

        // As in the other rebind calls, UserServiceImpl adds the current uid.
        userService.getOldPhoneReBindCode(areaCode,phone, listener);
    }

    /**
     * 获取用户modelClass
     */
    protected abstract Class<T> getModelClass();

}
