// Stand-in back end (see ApiServer): the user endpoints at the service-info paths (phone code, phone
// and visitor login, session check, profile get and update, logoff, WeChat login and bind, phone bind
// and rebind) over an in-memory store of users, sessions and sent codes. A code request "texts" the
// code: the server's outbox gets the line `text {"phone": ..., "sms_code": ...}`. Phone numbers arrive
// RSA-encrypted with the app's assets/rsa_public_key.pem; the private key of that pair lives only here.
// A WeChat auth code is redeemed once, for the WeChat user the WeChat stand-in issued it for.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import com.tencent.mm.opensdk.openapi.WXApiImpl;

final class UserEndpoints {

    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDcTdkzcU7+QpM0rRvJTUwI0z+h"
            + "7x2IO4DMRr+HVSR8VBXpWuItBvTN9NOgT7MfmF8aDlaRYP67BYqRNrXWXIaKf7G5Ee4cHRAiP6Lq"
            + "oMK7y0RIIVGbcJmKQycygpHAwpcL+wmMdL1Y8DhVMcYPKaVtyDZfaUM1GCX8YngLZfRo0yt9iC4S"
            + "V1/P8ii10yh92FEYYN3x1jxt0035QNfBBPCRDw0MPcAceqRsfqrjCxYk7CtcvYLQOvzMel6/kM+Q"
            + "6v5jU6gAfEtCUVJJ7NcoZgo4OefsRxBLA5sNvuK5vQlbsDyqoUtTcxQdIJDFsPWvnUUswaRj55N7"
            + "mRb+d6ebspcXAgMBAAECggEAbA0UpEoFS+i8SYBEGhn62nM+CP799ZT1qXtjsg08/WvCaXdFan84"
            + "b5GOgFjGyo7RyjZRGDHCDll76pgyXGZ6KJDTyqk0J37LrHiYv8pEaJYcMeKBo6L485rXLUtkEG6A"
            + "ZgRk3Qpe2jHL92EXutUaybsCjA5VQ8PJ0b08Ep8ZXpWWr2v5kyhnccTIV4WsQ3YdS56ehhGAx8sg"
            + "trVMevcl3mL2IREW/Z6eN5Zby9LIFiSZQ16upUaqSqT0N8yqmr556rlYO4o232cCk0RiLkElRNMO"
            + "X0Lbgps7zar16xkiU3KbTHSi0zRYtPDm+xOrEpJpcSr0Mop+7TVV9gwpJpFbEQKBgQD7ccX66hz1"
            + "3g3+k6HiXpZC8CLUc1HKZhdAi51WLpzqW8HpkOiRrUJj8cX3LPjaa1rL2iGutwTjmi/ozjjw0Xx4"
            + "L9zxO41IX/3lKG4pgHviSBa1h+aOHmvl3jqjCkdXPO76nmYpBreU5TJ3c15E9ngrBqRwoHs9Baii"
            + "HZrqS6EtUQKBgQDgS6SQk8ALt9JlN9nqVi0+Ga8uOVfl/ehKPq9mOG7LkypvIVvEc7kA+Xn56TSO"
            + "XObk8rPVLpS8y9w4XWdRToiK0ZevuczMIfcm+q1flLfYbkoHdUV5vYRKot6D6jpQjpcGgZvxDckK"
            + "ecclbnKcKFOT3tKV/KgwiYFkrAa2tF7D5wKBgEjPBBYI7oPfXcwGscybuQT/BgbgsaFa+IavJssK"
            + "ylMuaLMaS83LDrtkCf/t3M1aYrs+mZw+0MKbJh5SgLhy4IjoyyBrLxjy+tD9aRDJbJX0a+b6yC8E"
            + "7hdsxyvo0QmY0lZtwYVFtaj+ySM/m996Qweqb7lRLv5XgiIXUoFfjvdRAoGANqcX3UazN+e9s34t"
            + "ciU3dvdJMUk1usvoqxalJJJBpQciAtwtASx1euBPMW76qGnItSbSXPKxuWMvMOjJgQ1SxgiWHnJ2"
            + "jZMFJxFT54NUXL9a+IBBwo1ES+9tqtULCpAECsjQF6eVQiE0PlGwSY6l9tUHmRZsYQ9QYRhttl0y"
            + "7icCgYEA5/Bmq48l8ANbe2Z+o32o8w0Rx0qAY9M0dz1zUvEHnFcWNjTtza0TTduRU2fgaZCHrMfw"
            + "mDkAsZ2lnEe//3yd3B7o8CZgt5PuugaREELkH8NNkY4uhttWZkCW28AD6ttrGm9q730Ao8T/FB2q"
            + "XzjtnmGeLn4GQU8sqUrUd6Rqafw=";

    static final class User {
        final long uid;
        /** Country code and number, e.g. "8613800000000"; null for a visitor. */
        String phone;
        /** The bound WeChat user's open id, or null. */
        String weixin;
        JSONObject profile = new JSONObject();

        User(long uid, String phone) throws JSONException {
            this.uid = uid;
            this.phone = phone;
            profile.put("uid", uid);
        }
    }

    private final ApiServer server;
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    /** sid -> uid. */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** request_id -> {phone, code, what the code is for}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** seq_id of a checked rebind -> uid. */
    private final Map<String, Long> rebinds = new ConcurrentHashMap<>();
    /** WeChat auth codes already redeemed. */
    private final Set<String> redeemed = ConcurrentHashMap.newKeySet();
    private final AtomicLong nextUid = new AtomicLong(10001);
    private final SecureRandom random = new SecureRandom();

    private UserEndpoints(ApiServer server) {
        this.server = server;
    }

    static void addTo(ApiServer server) {
        UserEndpoints e = new UserEndpoints(server);
        server.addEndpoint("/api/user/phone/send_code", r -> e.sendCode(r, "login"));
        server.addEndpoint("/api/user/account/phone_login", e::phoneLogin);
        server.addEndpoint("/api/user/visitor_login", e::visitorLogin);
        server.addEndpoint("/api/user/account/session_check", e::sessionCheck);
        server.addEndpoint("/api/user/profile/get", e::profileGet);
        server.addEndpoint("/api/user/profile/update", e::profileUpdate);
        server.addEndpoint("/api/user/profile/update_v2", e::profileUpdateV2);
        server.addEndpoint("/api/user/account/logoff", e::logoff);
        server.addEndpoint("/api/user/account/thirdpart_login", e::thirdLogin);
        server.addEndpoint("/api/user/account/third_bind", e::thirdBind);
        server.addEndpoint("/api/user/bind/send_code", r -> e.sendCode(r, "bind"));
        server.addEndpoint("/api/user/bind/check_code", e::bindCheck);
        server.addEndpoint("/api/user/rebind/send_old_code", e::rebindSendOld);
        server.addEndpoint("/api/user/rebind/check_cur_code", e::rebindCheckOld);
        server.addEndpoint("/api/user/rebind/send_new_code", e::rebindSendNew);
        server.addEndpoint("/api/user/rebind/check_new_code", e::rebindCheckNew);
    }

    /** POST {phone, region}: a new code for that phone, texted; data {request_id}. */
    ApiServer.Reply sendCode(ApiServer.Request request, String purpose) throws Exception {
        String phone = decryptPhone(new JSONObject(request.bodyText()).optString("phone"));
        if (phone == null) {
            return error(1001, "invalid phone");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String requestId = token();
        codes.put(requestId, new String[]{phone, code, purpose});
        server.send("text " + new JSONObject().put("phone", phone).put("sms_code", code));
        return ok(new JSONObject().put("request_id", requestId));
    }

    /** The phone of body's {phone, code, request_id} if the code was sent to it for purpose (used up); else null. */
    private String redeemCode(JSONObject body, String purpose) {
        String phone = decryptPhone(body.optString("phone"));
        String[] sent = codes.get(body.optString("request_id"));
        if (phone == null || sent == null || !sent[0].equals(phone) || !sent[1].equals(body.optString("code"))
                || !sent[2].equals(purpose)) {
            return null;
        }
        codes.remove(body.optString("request_id"));
        return phone;
    }

    /** POST {phone, code, request_id}: the phone's user (made on first login) with a new session. */
    ApiServer.Reply phoneLogin(ApiServer.Request request) throws Exception {
        String phone = redeemCode(new JSONObject(request.bodyText()), "login");
        if (phone == null) {
            return error(1002, "wrong code");
        }
        User user = null;
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(phone);
        }
        return ok(model(user, newSession(user)));
    }

    /** POST {visitor, app_type}: a new visitor user with a session. */
    ApiServer.Reply visitorLogin(ApiServer.Request request) throws Exception {
        User user = newUser(null);
        return ok(model(user, newSession(user)));
    }

    /** GET sid: data {sid} while the session is valid. */
    ApiServer.Reply sessionCheck(ApiServer.Request request) throws Exception {
        // The request's own sid comes after the common parameters' one.
        List<String> sids = request.query.get("sid");
        String sid = sids == null ? null : sids.get(sids.size() - 1);
        if (sid == null || !sessions.containsKey(sid)) {
            return error(604, "session expired");
        }
        return ok(new JSONObject().put("sid", sid));
    }

    /** GET uid, id (session in the common sid): the model of user id, without a session. */
    ApiServer.Reply profileGet(ApiServer.Request request) throws Exception {
        if (caller(request) == null) {
            return error(604, "session expired");
        }
        User user = users.get(Long.parseLong(request.param("id")));
        if (user == null) {
            return error(1003, "no such user");
        }
        return ok(model(user, null));
    }

    /** POST, the body is the whole new profile (the server keeps the uid). */
    ApiServer.Reply profileUpdate(ApiServer.Request request) throws Exception {
        User user = caller(request);
        if (user == null) {
            return error(604, "session expired");
        }
        JSONObject profile = new JSONObject(request.bodyText());
        profile.put("uid", user.uid);
        user.profile = profile;
        return ok(new JSONObject());
    }

    /** POST, the body holds the profile fields to change; data is the user's model. */
    ApiServer.Reply profileUpdateV2(ApiServer.Request request) throws Exception {
        User user = caller(request);
        if (user == null) {
            return error(604, "session expired");
        }
        JSONObject fields = new JSONObject(request.bodyText());
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"uid".equals(key)) {
                user.profile.put(key, fields.get(key));
            }
        }
        return ok(model(user, null));
    }

    /** GET app_type: removes the caller's account and its sessions. */
    ApiServer.Reply logoff(ApiServer.Request request) throws Exception {
        User user = caller(request);
        if (user == null) {
            return error(604, "session expired");
        }
        users.remove(user.uid);
        sessions.values().removeIf(uid -> uid == user.uid);
        return ok(new JSONObject());
    }

    /** POST {plat, app_id, openid, code, ...}: the code's WeChat user's account (made on first login), with a new session. */
    ApiServer.Reply thirdLogin(ApiServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        if (!"weixin".equals(body.optString("plat"))) {
            return error(1008, "unsupported plat");
        }
        String openId = redeemWechatCode(body.optString("code"));
        if (openId == null) {
            return error(1009, "invalid code");
        }
        User user = null;
        for (User u : users.values()) {
            if (openId.equals(u.weixin)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(null);
            user.weixin = openId;
        }
        return ok(model(user, newSession(user)));
    }

    /** POST {plat, app_id, openid, code, ...}: binds the code's WeChat user to the caller; data {bind_info}. */
    ApiServer.Reply thirdBind(ApiServer.Request request) throws Exception {
        User user = caller(request);
        if (user == null) {
            return error(604, "session expired");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String openId = "weixin".equals(body.optString("plat")) ? redeemWechatCode(body.optString("code")) : null;
        if (openId == null) {
            return error(1009, "invalid code");
        }
        for (User u : users.values()) {
            if (openId.equals(u.weixin) && u != user) {
                return error(1010, "wechat bound to another account");
            }
        }
        user.weixin = openId;
        return ok(bindInfo(user));
    }

    /** POST {phone, code, request_id, app_type, uid}: binds the phone to the caller; data {bind_info}. */
    ApiServer.Reply bindCheck(ApiServer.Request request) throws Exception {
        User user = caller(request);
        if (user == null) {
            return error(604, "session expired");
        }
        String phone = redeemCode(new JSONObject(request.bodyText()), "bind");
        if (phone == null) {
            return error(1002, "wrong code");
        }
        if (holder(phone, user) != null) {
            return error(1007, "phone bound to another account");
        }
        user.phone = phone;
        return ok(bindInfo(user));
    }

    /** POST {phone, region, uid}: a code to the caller's bound phone. */
    ApiServer.Reply rebindSendOld(ApiServer.Request request) throws Exception {
        User user = caller(request);
        if (user == null) {
            return error(604, "session expired");
        }
        String phone = decryptPhone(new JSONObject(request.bodyText()).optString("phone"));
        if (phone == null || !phone.equals(user.phone)) {
            return error(1005, "not the bound phone");
        }
        return sendCode(request, "rebind_old");
    }

    /** POST {uid, code, request_id, phone}: the bound phone's code checked; data {seq_id} for the new phone's steps. */
    ApiServer.Reply rebindCheckOld(ApiServer.Request request) throws Exception {
        User user = caller(request);
        if (user == null) {
            return error(604, "session expired");
        }
        String phone = redeemCode(new JSONObject(request.bodyText()), "rebind_old");
        if (phone == null || !phone.equals(user.phone)) {
            return error(1002, "wrong code");
        }
        String seqId = token();
        rebinds.put(seqId, user.uid);
        return ok(new JSONObject().put("seq_id", seqId));
    }

    /** POST {uid, phone, region, force, seq_id}: a code to the new phone (another account's only with force 1). */
    ApiServer.Reply rebindSendNew(ApiServer.Request request) throws Exception {
        User user = caller(request);
        if (user == null) {
            return error(604, "session expired");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String seqId = body.optString("seq_id");
        if (!Long.valueOf(user.uid).equals(rebinds.get(seqId))) {
            return error(1006, "old phone not checked");
        }
        String phone = decryptPhone(body.optString("phone"));
        if (phone != null && holder(phone, user) != null && body.optInt("force") != 1) {
            return error(1007, "phone bound to another account");
        }
        return sendCode(request, "rebind_new:" + seqId);
    }

    /** POST {uid, code, request_id, phone, app_type}: moves the caller's binding to the new phone; data {bind_info}. */
    ApiServer.Reply rebindCheckNew(ApiServer.Request request) throws Exception {
        User user = caller(request);
        if (user == null) {
            return error(604, "session expired");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String[] sent = codes.get(body.optString("request_id"));
        String seqId = sent == null ? "" : sent[2].substring(sent[2].indexOf(':') + 1);
        String phone = Long.valueOf(user.uid).equals(rebinds.get(seqId))
                ? redeemCode(body, "rebind_new:" + seqId) : null;
        if (phone == null) {
            return error(1002, "wrong code");
        }
        rebinds.remove(seqId);
        User other = holder(phone, user);
        if (other != null) {
            other.phone = null;
        }
        user.phone = phone;
        return ok(bindInfo(user));
    }

    /** Another user than user whose bound phone is phone, or null. */
    private User holder(String phone, User user) {
        for (User u : users.values()) {
            if (phone.equals(u.phone) && u != user) {
                return u;
            }
        }
        return null;
    }

    /** The WeChat user the code was issued for, once; null for a code never issued or already used. */
    private String redeemWechatCode(String code) {
        String openId = WXApiImpl.openIdOf(code);
        return openId != null && redeemed.add(code) ? openId : null;
    }

    /** The user of the session in the request's common "sid" parameter, or null. */
    private User caller(ApiServer.Request request) {
        String sid = request.param("sid");
        Long uid = sid == null ? null : sessions.get(sid);
        return uid == null ? null : users.get(uid);
    }

    private User newUser(String phone) throws JSONException {
        User user = new User(nextUid.getAndIncrement(), phone);
        users.put(user.uid, user);
        return user;
    }

    private String newSession(User user) {
        String sid = token();
        sessions.put(sid, user.uid);
        return sid;
    }

    /** {uid, sid (when given), profile, audit, bind_info}. */
    static JSONObject model(User user, String sid) throws JSONException {
        JSONObject model = new JSONObject();
        model.put("uid", user.uid);
        if (sid != null) {
            model.put("sid", sid);
        }
        model.put("profile", user.profile);
        model.put("audit", new JSONObject());
        model.put("bind_info", bindInfo(user).get("bind_info"));
        return model;
    }

    /** {bind_info: [{plat, unionid}]}: the user's phone and WeChat bindings. */
    static JSONObject bindInfo(User user) throws JSONException {
        JSONArray bindInfo = new JSONArray();
        if (user.phone != null) {
            bindInfo.put(new JSONObject().put("plat", "phone").put("unionid", user.phone));
        }
        if (user.weixin != null) {
            bindInfo.put(new JSONObject().put("plat", "weixin").put("unionid", user.weixin));
        }
        return new JSONObject().put("bind_info", bindInfo);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The number from its Base64 RSA (PKCS#1 v1.5) form; null if it does not decrypt. */
    static String decryptPhone(String encrypted) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static ApiServer.Reply ok(JSONObject data) throws JSONException {
        return ApiServer.Reply.json(new JSONObject().put("dm_error", 0).put("error_msg", "").put("data", data).toString());
    }

    static ApiServer.Reply error(int code, String message) throws JSONException {
        return ApiServer.Reply.json(new JSONObject().put("dm_error", code).put("error_msg", message).toString());
    }
}
