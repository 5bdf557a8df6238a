/*
 * Declares the user account API: session and model storage, login by visitor, phone, WeChat or QQ,
 * account binding, and phone rebinding. Each operation reports through its own listener. T is the
 * app's NvwaUserModel type, and init receives its Class.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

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

import org.json.JSONObject;

/**
 * The user service that UserComponent registers; UserSDK and the channel handlers reach it through
 * the framework. init must run first.
 */
public interface UserService<T extends NvwaUserModel> {

    void init(Context context, Class<T> clazz);

    void saveUserModel(T userModel, SaveUserModelListener listener);

    /**
     * The Flutter variants take the model or profile as a String, not as an object.
     */
    void saveFlutterUserModel(String userModel, SaveUserModelListener listener);

    void fetchUserModel(FetchUserModelListener<T> listener);

    T getUserModel();

    long getUid();

    String getSession();

    String getPhone();

    boolean isWechatBind();

    boolean isPhoneBind();

    boolean isLogin();

    void clearUserModel();

    void logout();

    /**
     * Each login listener receives the logged-in T on success, or an NvwaError.
     */
    void visitorLogin(int type, VisitorLoginListener<T> listener);

    void getPhoneLoginCode(String areaCode, String phone, PhoneLoginCodeListener listener);

    void loginByPhone(String areaCode, String phone, String code, PhoneLoginListener<T> listener);

    /**
     * WeChat login and bind each come in three forms: a client call that starts the WeChat auth,
     * and two that take the auth result, either as a Bundle or as a code string.
     */
    void loginByWeChat(Bundle data, WechatLoginListener<T> listener);

    void loginByWeChat(String code, WechatLoginListener<T> listener);

    void loginByWeChatClient(WechatLoginClientListener listener);

    void logoff(LogoffListener listener);

    void getPhoneBindCode(String areaCode, String phone, PhoneBindCodeListener listener);

    void phoneBind(String areaCode, String phone, String code, PhoneBindListener listener);

    void bindByWechat(Bundle data, WechatBindListener listener);

    void bindByWechat(String code, WechatBindListener listener);

    void bindByWechatClient(WechatBindClientListener listener);

    void updatePartialUserProfile(String data, UpdateUserProfileListener listener);

    void updateFlutterUserProfile(String data, UpdateUserProfileListener listener);

    void sessionCheck(SessionCheckListener listener);

    boolean isWechatInstall();

    boolean isQQInstall(Context context);

    /**
     * QQ login needs an Activity, and the QQ result comes back as a JSONObject through
     * handleQQActivityResult.
     */
    void loginByQQ(Activity activity, QQLoginClientListener<T> listener);

    void handleQQActivityResult(JSONObject object);

    void releaseLoginResource();

    void bindInfoCheck(Callback<PhoneBindInfoModel, String> listener);

    /**
     * Phone rebind runs in four steps. A code goes to the old phone, and the old-phone check's
     * reply carries seq_id. A code then goes to the new phone with that seqId, and the new-phone
     * check completes the rebind.
     */
    void getOldPhoneReBindCode(String areaCode, String phone, OldPhoneRebindCodeListener listener);

    void phoneReBindOldCheck(String areaCode, String phone, String code, OldPhoneRebindListener listener);

    void getNewPhoneReBindCode(String areaCode, String phone, int force, String seqId, NewPhoneRebindCodeListener listener);

    void phoneReBindNewCheck(String areaCode, String phone, String code, NewPhoneRebindListener listener);
}
