/*
 * Maps channel method names to UserMethodHandler instances and sends each call to the matching
 * one. attach stores the application context and then fills the table, so it must run before
 * dispatch is useful; until then every call falls through to NotImplementedHandler. A name that is
 * not registered also gets NotImplementedHandler, which answers notImplemented, so each call's
 * result is completed by some handler.
 */
package nvwa.flutter.user.router;

import androidx.collection.ArrayMap;

import android.content.Context;

import app.user.bridge.AntiFraudInitHandler;
import app.user.bridge.LogoutHandler;
import app.user.bridge.LoginStatusHandler;
import app.user.bridge.NewPhoneRebindCodeHandler;
import app.user.bridge.NotImplementedHandler;
import app.user.bridge.OldPhoneRebindCodeHandler;
import app.user.bridge.OldPhoneRebindHandler;
import app.user.bridge.NewPhoneRebindHandler;
import app.user.bridge.PhoneBindHandler;
import app.user.bridge.PhoneBindStatusHandler;
import app.user.bridge.IsPhoneBindHandler;
import app.user.bridge.PhoneBindCodeHandler;
import app.user.bridge.PhoneLoginCodeHandler;
import app.user.bridge.PhoneLoginHandler;
import app.user.bridge.QqInstalledHandler;
import app.user.bridge.QqLoginHandler;
import app.user.bridge.SaveUserModelHandler;
import app.user.bridge.SessionHandler;
import app.user.bridge.SessionCheckHandler;
import app.user.bridge.UidHandler;
import app.user.bridge.UpdatePartialProfileHandler;
import app.user.bridge.UpdateUserProfileHandler;
import app.user.bridge.UserModelHandler;
import app.user.bridge.UserMethodHandler;
import app.user.bridge.VisitorLoginHandler;
import app.user.bridge.WechatBindHandler;
import app.user.bridge.WechatBindStatusHandler;
import app.user.bridge.WechatInstalledHandler;
import app.user.bridge.WechatLoginClientHandler;
import app.user.bridge.WechatLoginHandler;
import app.user.bridge.FetchUserModelHandler;
import app.user.bridge.LogoffHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class UserMethodRouter {

    /**
     * Keyed by the exact method string sent from Dart. Each handler is created once at
     * registration and reused for all calls with that name.
     */
    private Map<String, UserMethodHandler> handlers = new ArrayMap<>();
    private Context appContext;

    /**
     * Calling attach again reads the context again and re-registers; put replaces the existing
     * entries, so the table size stays the same.
     */
    public void attach(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.appContext = flutterPluginBinding.getApplicationContext();
        // The context must be stored first, because registerHandlers passes appContext into the
        // handlers that need it; in the reverse order they would receive null.
        registerHandlers();
    }

    public void dispatch(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        UserMethodHandler handler = handlers.get(method);
        // Example: a call named 'foo' finds no entry, so a fresh NotImplementedHandler answers
        // notImplemented instead of leaving the result open.
        if (handler == null) {
            handler = new NotImplementedHandler();
        }
        handler.handle(call, result);
    }

    /**
     * Each put binds a Dart method name to its handler; registering a name twice would keep only
     * the later handler.
     */
    private void registerHandlers() {
        // The 'init' handler and the isQQAppInstalled handler are the only ones here constructed
        // with the application context.
        handlers.put("init", new AntiFraudInitHandler(appContext));
        handlers.put("isLoggedIn", new LoginStatusHandler());
        handlers.put("logout", new LogoutHandler());
        handlers.put("checkSession", new SessionCheckHandler());
        handlers.put("getMobilePhoneLoginCode", new PhoneLoginCodeHandler());
        handlers.put("loginWithMobilePhone", new PhoneLoginHandler());
        handlers.put("isWechatAppInstalled", new WechatInstalledHandler());
        handlers.put("requestWechatAuth", new WechatLoginClientHandler());
        handlers.put("loginWithWechat", new WechatLoginHandler());
        handlers.put("isQQAppInstalled", new QqInstalledHandler(appContext));
        handlers.put("loginWithQQ", new QqLoginHandler());

        // The Dart name 'deleteAccount' is served by LogoffHandler, which calls
        // NvwaUserSDK.logoff.
        handlers.put("deleteAccount", new LogoffHandler());
        handlers.put("getPhoneBindCode", new PhoneBindCodeHandler());
        handlers.put("isPhoneBind", new IsPhoneBindHandler());
        handlers.put("phoneBind", new PhoneBindHandler());
        // 'getBindPhone' replies synchronously with the stored phone under bind_phone, while
        // 'isPhoneBind' goes to a separate handler.
        handlers.put("getBindPhone", new PhoneBindStatusHandler());
        handlers.put("getRebindCodeWithOriginalPhone", new OldPhoneRebindCodeHandler());
        handlers.put("rebindCheckWithOriginalPhone", new OldPhoneRebindHandler());
        handlers.put("getRebindCodeWithNewPhone", new NewPhoneRebindCodeHandler());
        handlers.put("rebindCheckWithNewPhone", new NewPhoneRebindHandler());
        handlers.put("isWechatBind", new WechatBindStatusHandler());
        handlers.put("wechatBind", new WechatBindHandler());
        handlers.put("visitorLogin", new VisitorLoginHandler());

        // The last group reads or writes the stored user: simple getters, the remote fetch, and
        // the three map-based save and update calls.
        handlers.put("getUid", new UidHandler());
        handlers.put("getSession", new SessionHandler());
        handlers.put("getUserModel", new UserModelHandler());
        handlers.put("fetchUserModel", new FetchUserModelHandler());
        handlers.put("updateUserProfile", new UpdateUserProfileHandler());
        handlers.put("saveUserModel", new SaveUserModelHandler());
        handlers.put("updatePartialUserProfile", new UpdatePartialProfileHandler());
    }
}
