/*
 * Drives the nvwa_user method channel through Dart calls and checks what each call answers and
 * what it leaves behind: login state, the session given to AtomSdk, the cached user model, and the
 * backend's texts and accounts. Replies are maps with code, message and data. call asserts that
 * the channel replied success, data also requires code 0 and returns the data, and field reads one
 * key of that data. setUp starts the backend, inits the channel and logs out. Phone codes are read
 * back as JSON from Backend.last with the prefix "text ", and WeChat codes come from replaying the
 * entry activity that the auth request starts.
 */
package com.wellara.webuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ishumei.smantifraud.SmAntiFraud;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.user.callback.LoginCallbacks;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserManager;
import com.obronix.common.user.profile.NvwaUserJsonModel;
import com.obronix.common.user.wechat.WechatLoginManager;
import com.quavatro.ingkee.atom.AtomSdk;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wellara.core.framework.ComponentFramework;
import com.wellara.webuy.wxapi.WXEntryActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user channel's jobs against the stand-in back end, through the app's start; WeChat answers
 * through the entry activity it starts, played as Android would start it.
 */
@RunWith(AppTestRunner.class)
public class UserPluginTest {
    /**
     * Every call goes to this channel, and wechatCode also checks that the WeChat callback comes
     * back on it.
     */
    private static final String CHANNEL = "com.wellara.nvwa/nvwa_user";

    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        dart = new Dart();
        // Runs before the logout below, so that the logout goes through an initialized channel.
        data("init", null);
        // The user manager is process-wide: a login of an earlier test is still held.
        data("logout", null);
        // WeChat calls within a second of the last are dropped; the tests' calls come faster.
        ReflectionHelpers.setStaticField(LoginNetManager.class, "lastCallMillis", -1L);
        // Each test has a new application; the WeChat handle is made again for it.
        WechatLoginManager.getInstance().detachApi();
    }

    @Test
    public void statusBeforeAndAfterLogin() throws Exception {
        // Logged out, every status reads empty: false flags, empty strings, uid 0L and no user
        // model.
        assertEquals(false, field("isLoggedIn", "is_logged_in"));
        assertEquals("", field("getSession", "session"));
        assertEquals(0L, field("getUid", "uid"));
        assertEquals(false, field("isPhoneBind", "has_bind"));
        assertEquals("", field("getBindPhone", "bind_phone"));
        assertEquals(false, field("isWechatBind", "has_bind"));
        assertNull(data("getUserModel", null));

        Map<String, Object> user = loginByPhone("86", "13800000001");

        assertEquals(true, field("isLoggedIn", "is_logged_in"));
        assertEquals(user.get("sid"), field("getSession", "session"));
        // Numbers in the login reply map are Doubles while getUid answers a Long, hence the
        // conversion before comparing.
        assertEquals(((Double) user.get("uid")).longValue(), field("getUid", "uid"));
        assertEquals(true, field("isPhoneBind", "has_bind"));
        // The bound phone is the area code joined directly to the number, with no separator.
        assertEquals("8613800000001", field("getBindPhone", "bind_phone"));
        assertEquals(false, field("isWechatBind", "has_bind"));
        assertEquals(user.get("uid"), ((Map<?, ?>) data("getUserModel", null)).get("uid"));
        // Requests carry the session and the device id from here on.
        assertEquals(user.get("sid"), AtomSdk.getInstance().getDeviceInfo().getSid());
        assertEquals(SmAntiFraud.getDeviceId(), AtomSdk.getInstance().getDeviceInfo().getSmid());
    }

    @Test
    public void phoneLoginWithTheTextedCode() throws Exception {
        data("getMobilePhoneLoginCode", args("area_code", "+86", "phone_num", "138 0000 0002"));
        JSONObject text = new JSONObject(Backend.last("text "));
        // The "+86" area code and the spaced number are normalized: the texted phone reads
        // 8613800000002.
        assertEquals("8613800000002", text.getString("phone"));

        Map<?, ?> user = (Map<?, ?>) data("loginWithMobilePhone",
                args("area_code", "+86", "phone_num", "138 0000 0002", "code", text.getString("sms_code")));

        assertNotNull(user.get("sid"));
        assertNotNull(user.get("profile"));
        assertEquals("phone", ((Map<?, ?>) ((List<?>) user.get("bind_info")).get(0)).get("plat"));
    }

    @Test
    public void wrongCodeIsAnErrorAndLeavesNobodyLoggedIn() {
        // The number is logged in first, so the failed login can be shown to leave nobody logged
        // in.
        loginByPhone("86", "13800000003");
        data("getMobilePhoneLoginCode", args("area_code", "86", "phone_num", "13800000003"));

        Map<String, Object> reply = call("loginWithMobilePhone",
                args("area_code", "86", "phone_num", "13800000003", "code", "x"));

        assertEquals(1002, reply.get("code"));
        assertEquals("wrong code", reply.get("message"));
        // The login logs out first.
        assertEquals(false, field("isLoggedIn", "is_logged_in"));
    }

    @Test
    public void onlyTheLatestCodeRequestCounts() throws Exception {
        data("getMobilePhoneLoginCode", args("area_code", "86", "phone_num", "13800000004"));
        String first = new JSONObject(Backend.last("text ")).getString("sms_code");
        data("getMobilePhoneLoginCode", args("area_code", "86", "phone_num", "13800000004"));
        String second = new JSONObject(Backend.last("text ")).getString("sms_code");

        // Two requests might produce the same code; only when they differ can the first be shown
        // to be rejected with 1002.
        if (!first.equals(second)) {
            assertEquals(1002, call("loginWithMobilePhone",
                    args("area_code", "86", "phone_num", "13800000004", "code", first)).get("code"));
        }
        // The latest code logs in with code 0.
        assertEquals(0, call("loginWithMobilePhone",
                args("area_code", "86", "phone_num", "13800000004", "code", second)).get("code"));
    }

    @Test
    public void visitorLogin() {
        Map<?, ?> user = (Map<?, ?>) data("visitorLogin", args("type", 1));

        // A visitor gets a session and counts as logged in, but has no phone binding.
        assertNotNull(user.get("sid"));
        assertEquals(true, field("isLoggedIn", "is_logged_in"));
        assertEquals(false, field("isPhoneBind", "has_bind"));
    }

    @Test
    public void loginAndLogoutHooks() {
        List<String> calls = new CopyOnWriteArrayList<>();
        LoginCallbacks hooks = new LoginCallbacks() {
            @Override public void onStart() { calls.add("start"); }
            @Override public void onSuccess() { calls.add("success"); }
            @Override public void onError() { calls.add("error"); }
            @Override public void onFinish() { calls.add("finish"); }
        };
        // The manager is shared by every test, so the listener is removed again in finally,
        // through the private stateListeners set, to keep it from recording later tests' calls.
        UserManager<NvwaUserJsonModel> users = UserManager.getInstance(NvwaUserJsonModel.class);
        users.addStateListener(hooks);
        try {
            data("visitorLogin", args("type", 1));
            data("logout", null);
        } finally {
            ReflectionHelpers.<Set<?>>getField(users, "stateListeners").remove(hooks);
        }
        // A login: start, then success; a logout: start, then finish.
        assertEquals(Arrays.asList("start", "success", "start", "finish"), calls);
    }

    @Test
    public void checkSession() {
        Map<String, Object> user = loginByPhone("86", "13800000005");

        // checkSession's data echoes the session of the current login.
        assertEquals(user.get("sid"), ((Map<?, ?>) data("checkSession", null)).get("sid"));
    }

    @Test
    public void checkSessionWithoutASessionIsAnError() {
        // Without a login, the channel still replies success, but the code inside is 604.
        assertEquals(604, call("checkSession", null).get("code"));
    }

    @Test
    public void updateUserProfileChangesTheFetchedModel() {
        loginByPhone("86", "13800000006");

        // The profile map carries both nick and age; only nick is expected back in the fetched
        // model.
        data("updateUserProfile", args("profile", args("nick", "Ann", "age", 30)));

        Map<?, ?> profile = (Map<?, ?>) ((Map<?, ?>) data("fetchUserModel", null)).get("profile");
        assertEquals("Ann", profile.get("nick"));
        // age is the server's own, never sent.
        assertNull(profile.get("age"));
    }

    @Test
    public void updatePartialUserProfileChangesTheFetchedModel() {
        loginByPhone("86", "13800000007");
        data("updateUserProfile", args("profile", args("nick", "Ann", "city", "Oslo")));

        // The partial update sends city only, so nick from the full update must survive it.
        data("updatePartialUserProfile", args("profile", args("city", "Bergen")));

        Map<?, ?> profile = (Map<?, ?>) ((Map<?, ?>) data("fetchUserModel", null)).get("profile");
        assertEquals("Ann", profile.get("nick"));
        assertEquals("Bergen", profile.get("city"));
    }

    @Test
    public void saveUserModelChangesTheFetchedModel() {
        Map<String, Object> user = loginByPhone("86", "13800000008");
        // The login reply is changed locally and saved whole, replacing the profile.
        user.put("profile", args("nick", "Bo"));

        data("saveUserModel", args("user", user));

        Map<?, ?> profile = (Map<?, ?>) ((Map<?, ?>) data("fetchUserModel", null)).get("profile");
        assertEquals("Bo", profile.get("nick"));
    }

    @Test
    public void profileCallsWithoutAProfileAreErrors() {
        // Each profile call with an empty argument map answers -1.
        assertEquals(-1, call("updateUserProfile", args()).get("code"));
        assertEquals(-1, call("updatePartialUserProfile", args()).get("code"));
        assertEquals(-1, call("saveUserModel", args()).get("code"));
    }

    @Test
    public void logoutClearsTheStateAndTheCacheFile() {
        loginByPhone("86", "13800000009");
        // Logging in writes the cached model that cachedModel reads back.
        assertNotNull(cachedModel());

        data("logout", null);

        assertEquals(false, field("isLoggedIn", "is_logged_in"));
        assertEquals(0L, field("getUid", "uid"));
        assertNull(cachedModel());
    }

    @Test
    public void deleteAccountRemovesTheAccountAndLogsOut() {
        Map<String, Object> user = loginByPhone("86", "13800000010");

        data("deleteAccount", null);

        assertEquals(false, field("isLoggedIn", "is_logged_in"));
        // The number's next login makes a new account.
        assertNotEquals(user.get("uid"), loginByPhone("86", "13800000010").get("uid"));
    }

    @Test
    public void theLoginSurvivesARestart() {
        Map<String, Object> user = loginByPhone("86", "13800000011");

        // A new process: nothing in memory, the cache file stays.
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        // AtomSdk's user info is cleared too, so the sid check below shows that init restored it
        // from the cache.
        AtomSdk.getInstance().newBuilder().setUserInfo(null, null).apply();
        dart = new Dart();
        data("init", null);

        assertEquals(true, field("isLoggedIn", "is_logged_in"));
        assertEquals(user.get("sid"), field("getSession", "session"));
        assertEquals(user.get("sid"), AtomSdk.getInstance().getDeviceInfo().getSid());
        assertEquals(user.get("uid"), ((Map<?, ?>) data("fetchUserModel", null)).get("uid"));
    }

    @Test
    public void wechatAndQqAreInstalled() {
        assertEquals(true, field("isWechatAppInstalled", "is_installed"));
        assertEquals(true, field("isQQAppInstalled", "is_installed"));
    }

    @Test
    public void wechatLoginWithTheCodeWeChatAnswers() {
        Map<?, ?> user = (Map<?, ?>) data("loginWithWechat", args("code", wechatCode()));

        assertNotNull(user.get("sid"));
        assertEquals("weixin", ((Map<?, ?>) ((List<?>) user.get("bind_info")).get(0)).get("plat"));
        assertEquals(true, field("isLoggedIn", "is_logged_in"));
        assertEquals(true, field("isWechatBind", "has_bind"));
    }

    @Test
    public void wechatBindBindsTheLoggedInAccount() {
        loginByPhone("86", "13800000020");

        data("wechatBind", args("code", wechatCode()));

        assertEquals(true, field("isWechatBind", "has_bind"));
        assertEquals(true, field("isPhoneBind", "has_bind"));
    }

    @Test
    public void wechatErrors() {
        // WeChat's cancelled answer closes the entry activity and hands Dart no code.
        Bundle cancelled = new Bundle();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.toBundle(cancelled);
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(cancelled)).setup().get();
        // The entry activity finishes at once when it receives the cancelled answer.
        assertEquals(true, entry.isFinishing());
        assertEquals(0, dart.received.size());

        // A code WeChat never issued: an error, and the login logged out first.
        loginByPhone("86", "13800000021");
        // 1009 answers a WeChat code the backend never issued.
        assertEquals(1009, call("loginWithWechat", args("code", "nope")).get("code"));
        assertEquals(false, field("isLoggedIn", "is_logged_in"));
    }

    @Test
    public void phoneBindWithTheTextedCode() {
        data("visitorLogin", args("type", 1));
        data("getPhoneBindCode", args("area_code", "86", "phone_num", "13800000022"));

        // A wrong code fails with 1002 and leaves the visitor without a phone binding.
        assertEquals(1002, call("phoneBind", args("area_code", "86", "phone_num", "13800000022", "code", "x")).get("code"));
        assertEquals(false, field("isPhoneBind", "has_bind"));

        // texted reads the code that getPhoneBindCode caused to be texted.
        data("phoneBind", args("area_code", "86", "phone_num", "13800000022", "code", texted()));
        assertEquals(true, field("isPhoneBind", "has_bind"));
        assertEquals("8613800000022", field("getBindPhone", "bind_phone"));
    }

    @Test
    public void rebindMovesTheBindingToTheNewNumber() {
        loginByPhone("86", "13800000023");

        rebind("13800000023", "13800000024", false);

        assertEquals("8613800000024", field("getBindPhone", "bind_phone"));
        assertEquals(true, field("isPhoneBind", "has_bind"));
    }

    @Test
    public void rebindToANumberOfAnotherAccountNeedsForce() {
        loginByPhone("86", "13800000025");
        loginByPhone("86", "13800000026");

        // The target number belongs to the first account, so without force the new-number request
        // answers 1007; with force the rebind goes through and ends with code 0.
        assertEquals(1007, rebind("13800000026", "13800000025", false).get("code"));
        assertEquals(0, rebind("13800000026", "13800000025", true).get("code"));
        assertEquals("8613800000025", field("getBindPhone", "bind_phone"));
    }

    /** The four rebind steps; the reply of the new number's code request, the last one's once that succeeds. */
    private Map<String, Object> rebind(String from, String to, boolean force) {
        // The original phone is texted a code; checking that code yields the seq_id that ties the
        // new-number request to this check.
        data("getRebindCodeWithOriginalPhone", args("area_code", "86", "original_phone", from));
        Map<?, ?> checked = (Map<?, ?>) data("rebindCheckWithOriginalPhone",
                args("area_code", "86", "original_phone", from, "code", texted()));
        Map<String, Object> reply = call("getRebindCodeWithNewPhone",
                args("area_code", "86", "new_phone", to, "force", force, "seq_id", checked.get("seq_id")));
        // A non-zero code stops the sequence before the last step and is returned as it is.
        if (!Integer.valueOf(0).equals(reply.get("code"))) {
            return reply;
        }
        return call("rebindCheckWithNewPhone", args("area_code", "86", "new_phone", to, "code", texted()));
    }

    /**
     * Dart's requestWechatAuth, then WeChat's answer (the entry activity it starts) played as Android
     * would; the code that Dart gets back.
     */
    private String wechatCode() {
        // Holds whatever requestWechatAuth answers directly; it is used only as the message if no
        // entry activity was started.
        List<String> answers = new ArrayList<>();
        dart.side.invokeMethod(CHANNEL, "requestWechatAuth", null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add("success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answers.add("error " + errorCode);
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        });
        // Lets pending work run before the started activity is looked up.
        Dart.waitFor(0);
        // The intent the auth request started; the assertion fails, printing the answers, if it
        // does not target the entry activity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(answers.toString(), WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Starting the entry activity with that intent delivers WeChat's answer, after which the
        // last thing Dart received must be requestWechatAuthCallback carrying wechat_code.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        Object[] last = dart.received.get(dart.received.size() - 1);
        assertEquals(CHANNEL, last[0]);
        MethodCall callback = (MethodCall) last[1];
        assertEquals("requestWechatAuthCallback", callback.method);
        return callback.argument("wechat_code");
    }

    /**
     * The latest text's sms_code; a text that is not JSON or lacks the key becomes an
     * AssertionError, so callers need no throws clause.
     */
    private static String texted() {
        try {
            return new JSONObject(Backend.last("text ")).getString("sms_code");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Requests a code, reads it back from the text and logs in with it; returns the login data,
     * which callers compare by sid and uid or change and save.
     */
    private Map<String, Object> loginByPhone(String areaCode, String phone) {
        data("getMobilePhoneLoginCode", args("area_code", areaCode, "phone_num", phone));
        String code;
        try {
            code = new JSONObject(Backend.last("text ")).getString("sms_code");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return (Map<String, Object>) data("loginWithMobilePhone",
                args("area_code", areaCode, "phone_num", phone, "code", code));
    }

    /**
     * Reads the persisted login model as the user manager stores it: the key comes from the
     * private LoginResultVariable's getLoginCacheFile, and the pickle service deserializes it.
     * After a logout it reads null.
     */
    private Object cachedModel() {
        String key = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(),
                        "com.obronix.common.user.manager.UserManager$LoginResultVariable"),
                "getLoginCacheFile");
        return ComponentFramework.getInstance().getService(PickleService.class)
                .deserialize(key, NvwaUserJsonModel.class);
    }

    /**
     * Asserts only the channel-level reply kind, with the method name as message; a failure of the
     * job itself shows up as a non-zero code in the returned map.
     */
    private Map<String, Object> call(String method, Object arguments) {
        Dart.Reply reply = dart.call(CHANNEL, method, arguments);
        assertEquals(method, "success", reply.kind);
        return (Map<String, Object>) reply.value;
    }

    /**
     * Requires code 0, printing the method and whole reply on failure, and returns the data entry,
     * which may be null, as for getUserModel when logged out.
     */
    private Object data(String method, Object arguments) {
        Map<String, Object> reply = call(method, arguments);
        assertEquals(method + " " + reply, 0, reply.get("code"));
        return reply.get("data");
    }

    /**
     * For status calls whose data is a map holding a single flag or value.
     */
    private Object field(String method, String key) {
        return ((Map<?, ?>) data(method, null)).get(key);
    }

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException, and
     * args() with no arguments gives the empty map used to leave out a profile.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
