/*
 * Static helpers for account network calls: phone codes, phone and visitor login, phone binding
 * and rebinding, third-party login and binding, logoff, session checks, and profile reads and
 * writes. Each nested parameter class carries an annotation naming the URL builder and key for its
 * endpoint. The public methods fill in a parameter object and hand it to HttpWorkerWrapper as a
 * get, a post or a JSON-string post, along with the response wrapper the reply is parsed into.
 * Profile writes first go through stripAgeAndUid. The two third-party calls share one static
 * timestamp that throttles them.
 */
package com.obronix.common.user.manager;

import app.http.request.RequestDefinition;

import com.quavatro.ingkee.network.http.RequestCallback;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.NvwaUserURLBuilder;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.wellara.core.network.model.BaseModel;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class LoginNetManager {

    /**
     * send phone bind auth code
     */
    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "BIND_SEND_CODE")
    private static class PhoneBindCodeParam extends ParamEntity {
        public String phone;
        public String region;
    }

    /**
     * Posts phone and region to BIND_SEND_CODE and parses the reply as PhoneCodeRespondModel.
     * sendPhoneLoginCode below does the same against PHONE_SEND_CODE, so the two differ only in
     * the key on their parameter class.
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendPhoneBindCode(String phone,String region ) {
        PhoneBindCodeParam param = new PhoneBindCodeParam();
        param.phone = phone;
        param.region = region;
        return HttpWorkerWrapper.post(param,
                new RspInkeDefault<>(PhoneCodeRespondModel.class), null,
                (byte) 0);
    }

    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "PHONE_SEND_CODE")
    private static class PhoneLoginCodeParam extends ParamEntity {
        public String phone;
        public String region;
    }

    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendPhoneLoginCode(String phone,String region) {
        PhoneLoginCodeParam param = new PhoneLoginCodeParam();
        param.phone = phone;
        param.region = region;
        return HttpWorkerWrapper.post(param,
                new RspInkeDefault<>(PhoneCodeRespondModel.class), null,
                (byte) 0);
    }

    /**
     * login by phone
     */
    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_PHONE_LOGIN")
    private static class PhoneLoginParam extends ParamEntity {
        public String phone;
        public String code;
        public String request_id;
    }

    /**
     * Parses profile JSON text and removes the age and uid keys so they aren't sent with a profile
     * write. For example, {"nick":"a","age":20,"uid":5} becomes {"nick":"a"}. If the text is not a
     * JSON object, the constructor throws, the stack trace is printed and null is returned,
     * because json is only assigned after a successful parse.
     */
    private static JSONObject stripAgeAndUid(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            if (json.has("age")) json.remove("age");
            if (json.has("uid")) json.remove("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sends phone, the entered code and request_id to ACCOUNT_PHONE_LOGIN. clazz is handed to
     * RspNvwaDefault as the NvwaUserModel subtype to parse the reply into, so callers get their
     * own model type back.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> phoneLogin(String phone, String code, String request_id, final Class<T> clazz) {
        PhoneLoginParam param = new PhoneLoginParam();
        param.phone = phone;
        param.code = code;
        param.request_id = request_id;
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<T>(clazz), null, (byte) 0);
    }

    /**
     * check the code sent to the current phone before rebinding
     */
    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "REBIND_CHECK_CUR_CODE")
    private static class PhoneReBindOldCheckParam extends ParamEntity {
        public long uid;
        public String code;
        public String request_id;
        public String phone;
    }

    /**
     * Sends uid, phone, code and request_id to REBIND_CHECK_CUR_CODE. The reply is parsed as
     * OldPhoneRebindRespondModel inside RspInkeDefault, not the RspNvwaDefault wrapper that
     * checkNewPhoneRebind uses.
     */
    public static Observable<RspInkeDefault<OldPhoneRebindRespondModel>> checkOldPhoneRebind(long uid, String code, String request_id, String phone) {
        PhoneReBindOldCheckParam param = new PhoneReBindOldCheckParam();
        param.code = code;
        param.uid = uid;
        param.request_id = request_id;
        param.phone = phone;
        return HttpWorkerWrapper.post(param, new RspInkeDefault<>(OldPhoneRebindRespondModel.class), null,
                (byte) 0);
    }

    /**
     * visitor login
     */
    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "USER_VISITOR_LOGIN")
    private static class VisitorLoginParam extends ParamEntity {
        public int visitor;
        public String app_type;
    }


    /**
     * The visitor flag is passed through as given. app_type is fixed to "android" here and also in
     * bindPhone, checkNewPhoneRebind, logoff, trilateralLogin and trilateralBind.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> visitorLogin(int visitor, final Class<T> clazz) {
        VisitorLoginParam param = new VisitorLoginParam();
        param.visitor = visitor;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<T>(clazz), null, (byte) 0);
    }

    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_UPDATE")
    private static class PostModelParam extends ParamEntity {
        public String data;
    }

    /**
     * save profile
     */
    public static Observable<RspInkeDefault<BaseModel>> postUserProfileJson(String profileJson) {
        PostModelParam param = new PostModelParam();
        // If the text does not parse, stripAgeAndUid returns null, so data stays unset and the
        // request is still posted without it.
        JSONObject json = stripAgeAndUid(profileJson);
        if (json != null) {
            param.data = json.toString();
        }
        // This is the only call here that uses postJsonString. The reply holds just a BaseModel,
        // so the caller learns success or an error code but gets no updated profile back.
        return HttpWorkerWrapper.postJsonString(param, new RspInkeDefault<>(BaseModel.class), null,
                (byte) 0);
    }

    /**
     * phone bind
     */
    @RequestDefinition.Path(builder = NvwaUserURLBuilder.class, urlKey = "BIND_CHECK_CODE")
    private static class PhoneBindParam extends ParamEntity {
        public String phone;
        public String code;
        public String request_id;
        public String app_type;
        public long uid;
    }

    /**
     * Goes through NvwaUserURLBuilder rather than NvwaURLBuilder. The reply is parsed as
     * PhoneBindInfoModel, the same model that trilateralBind and checkNewPhoneRebind return.
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>> bindPhone(String phone, String code, String request_id, long uid) {
        PhoneBindParam param = new PhoneBindParam();
        param.phone = phone;
        param.code = code;
        param.request_id = request_id;
        param.uid = uid;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(PhoneBindInfoModel.class), null,
                (byte) 0);
    }

    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_BIND_QUERY")
    private static class PhoneBindInfoParam extends ParamEntity {
    }

    /*
     * phone rebind
     * */

    @RequestDefinition.Path(builder = NvwaUserURLBuilder.class, urlKey = "REBIND_SEND_OLD_CODE")
    private static class OldPhoneReBindParam extends ParamEntity {
        public String phone;
        public String region;
        public long uid;
    }

    /**
     * The argument order is region then phone, the reverse of sendPhoneBindCode and
     * sendPhoneLoginCode, so callers must pass them in this order. Like bindPhone, its parameter
     * class uses NvwaUserURLBuilder.
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendOldPhoneRebindCode(String region, String phone, long uid) {
        OldPhoneReBindParam param = new OldPhoneReBindParam();
        param.region = region;
        param.phone = phone;
        param.uid = uid;
        return HttpWorkerWrapper.post(param, new RspInkeDefault<>(PhoneCodeRespondModel.class), null,
                (byte) 0);

    }

    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "REBIND_SEND_NEW_CODE")
    private static class NewPhoneRebindCodeParam extends ParamEntity {
        public long uid;
        public String phone;
        public String region;
        public int force;
        public String seq_id;
    }

    /**
     * Adds force and seq_id to region, phone and uid, passing both through as given. The reply is
     * parsed as PhoneCodeRespondModel, like the other send-code calls.
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendNewPhoneRebindCode(String region, String phone, long uid, int force, String seq_id) {
        NewPhoneRebindCodeParam param = new NewPhoneRebindCodeParam();
        param.phone = phone;
        param.uid = uid;
        param.region = region;
        param.force = force;
        param.seq_id = seq_id;
        return HttpWorkerWrapper.post(param, new RspInkeDefault<>(PhoneCodeRespondModel.class), null,
                (byte) 0);
    }

    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "REBIND_CHECK_NEW_CODE")
    private static class PhoneReBindNewCheckParam extends ParamEntity {
        public long uid;
        public String code;
        public String request_id;
        public String phone;
        public String app_type;
    }

    /**
     * Checks the code sent to the new phone. Unlike checkOldPhoneRebind, it parses the reply with
     * RspNvwaDefault into PhoneBindInfoModel.
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>> checkNewPhoneRebind(long uid, String code, String request_id, String phone) {
        PhoneReBindNewCheckParam param = new PhoneReBindNewCheckParam();
        param.code = code;
        param.uid = uid;
        param.request_id = request_id;
        param.phone = phone;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(PhoneBindInfoModel.class), null,
                (byte) 0);
    }

    /*
     * log off
     * */
    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_LOGOFF")
    private static class LogoffParam extends ParamEntity {
        public String app_type;
    }

    /**
     * Sent as a GET with only app_type set. The reply is a bare BaseModel, so it reports only
     * success or an error.
     */
    public static Observable<RspInkeDefault<BaseModel>> logoff() {
        LogoffParam param = new LogoffParam();
        param.app_type = "android";
        return HttpWorkerWrapper.get(param,
                new RspInkeDefault<>(BaseModel.class), null,
                (byte) 0);
    }

    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_SESSION_CHECK")
    private static class CheckSessionRespondParam extends ParamEntity {
        public String sid;
    }

    /**
     * Sends the session id by GET to ACCOUNT_SESSION_CHECK and parses the reply as
     * SessionCheckRespondModel.
     */
    public static Observable<RspInkeDefault<SessionCheckRespondModel>> checkSession(String sid) {
        CheckSessionRespondParam param = new CheckSessionRespondParam();
        param.sid = sid;
        return HttpWorkerWrapper.get(param,
                new RspInkeDefault<>(SessionCheckRespondModel.class), null,
                (byte) 0);
    }


    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_THIRDPART_LOGIN")
    private static class TrilateralLoginParam extends ParamEntity {
        public String plat;
        public String app_id;
        public String openid;
        public String code;
        public String access_token;
        public String app_type;
    }

    /**
     * last call time, used to drop third-party calls made within one second of each other
     */
    private static long lastCallMillis = -1L;

    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> trilateralLogin(String plat, String app_id, String openid, String code, String access_token, RequestCallback<RspNvwaDefault<T>> iRequestCallback, final Class<T> clazz) {
        // This throttle is shared with trilateralBind. A call less than 1000 ms after the last
        // sent third-party call gets an empty response wrapper at once, and no request is made. If
        // a call went out at 5000 ms, a call at 5600 ms is dropped, but one at 6000 ms is sent,
        // since 1000 is not below 1000. The starting value of -1 lets the first call through.
        if (lastCallMillis != -1 && (System.currentTimeMillis() - lastCallMillis) < 1000) {
            // A dropped call leaves lastCallMillis unchanged and never passes iRequestCallback on,
            // so the one-second window counts from the last call that was actually sent.
            return Observable.just(new RspNvwaDefault<>(clazz));
        }
        // The timestamp is set before the request is built, so the window starts at send time, not
        // when the reply arrives.
        lastCallMillis = System.currentTimeMillis();
        TrilateralLoginParam param = new TrilateralLoginParam();
        param.plat = plat;
        param.app_id = app_id;
        param.openid = openid;
        param.code = code;
        param.access_token = access_token;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<T>(clazz), iRequestCallback, (byte) 0);
    }

    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_THIRD_BIND")
    private static class TrilateralBindParam extends ParamEntity {
        public String plat;
        public String app_id;
        public String openid;
        public String code;
        public String access_token;
        public String app_type;

    }

    public static Observable<RspNvwaDefault<PhoneBindInfoModel>> trilateralBind(String plat, String app_id, String openid, String code, String access_token) {
        // Uses the same lastCallMillis as trilateralLogin, so a bind within one second of a login,
        // or a login within one second of a bind, is dropped. A dropped bind returns an empty
        // PhoneBindInfoModel wrapper.
        if (lastCallMillis != -1 && (System.currentTimeMillis() - lastCallMillis) < 1000) {
            return Observable.just(new RspNvwaDefault<PhoneBindInfoModel>(PhoneBindInfoModel.class));
        }
        lastCallMillis = System.currentTimeMillis();
        TrilateralBindParam param = new TrilateralBindParam();
        param.plat = plat;
        param.app_id = app_id;
        param.openid = openid;
        param.code = code;
        param.access_token = access_token;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(PhoneBindInfoModel.class), null, (byte) 0);
    }

    /**
     * Serializes the profile with toJson and reuses postUserProfileJson, so the same age and uid
     * stripping applies.
     */
    public static Observable<RspInkeDefault<BaseModel>> saveProfile(NvwaUserProfile userProfile) {
        return postUserProfileJson(userProfile.toJson());
    }


    /*
     * update part of the profile
     * */
    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_UPDATE_V2")
    private static class UpdatePartialProfileParams extends ParamEntity {
        private String data;
    }

    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> updatePartialProfile(String data, Class<T> clazz) {
        UpdatePartialProfileParams params = new UpdatePartialProfileParams();
        // Unlike the other calls, this one also attaches its own NvwaURLBuilder, set to request
        // type 6, to the parameter object before sending.
        NvwaURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 6);
        params.builder(builder);
        // Uses the same stripping as postUserProfileJson. Here the reply is parsed into a full
        // model of type clazz rather than a bare BaseModel.
        JSONObject json = stripAgeAndUid(data);
        if (json != null) {
            params.data = json.toString();
        }
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<T>(clazz), null, (byte) 0);
    }


    /*
     * get model by uid and id
     * */
    @RequestDefinition.Path(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_GET")
    private static class GetModelParam extends ParamEntity {
        public long uid;
        public long id;
    }

    /**
     * Fetches a user model by GET, sending both uid and id, and parses it into clazz.
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> getUserModel(long uid, long id, final Class<T> clazz) {
        GetModelParam param = new GetModelParam();
        param.uid = uid;
        param.id = id;
        return HttpWorkerWrapper.get(param, new RspNvwaDefault<T>(clazz), null, (byte) 0);
    }

}
