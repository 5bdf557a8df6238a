/*
 * Handles the Flutter calls that configure the connection and track the user session. build turns
 * the argument map into an NvwaConfigBuilder and hands it, with the application context, to
 * NvwaCommonService. It then starts the config refresh and registers one wildcard message observer
 * that forwards every message to CommonWrapper.onNewMessage. userDidLogin, userDidLogout and
 * clearConnCache pass straight through to the service. CommonPluginConnStateObserver turns
 * connection events into Dart method calls such as onConnectSuccess and onLoginResult.
 */
package com.obronix.common.core.common_plugin.helper;

import android.app.Application;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.event.login.LoginResultEvent;
import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.core.framework.ComponentFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;
import com.obronix.common.core.common_plugin.CommonWrapper;
import com.obronix.common.core.common_plugin.IRegisterMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InitiateHelper {
    /**
     * Static, so once set it is shared by all InitiateHelper instances, and later build calls only
     * log that the observer is already registered.
     */
    private static MsgObserver mMsgObserver;
    IRegisterMethodHandler mRegisterMethodHandler;

    public InitiateHelper(IRegisterMethodHandler methodHandler) {
        mRegisterMethodHandler = methodHandler;
    }


    public void init() {
        mRegisterMethodHandler.registerMethod("build",
                (call, result) -> build(call, result));
        mRegisterMethodHandler.registerMethod("userDidLogin",
                (call, result) -> userDidLogin(call, result));
        mRegisterMethodHandler.registerMethod("userDidLogout",
                (call, result) -> userDidLogout(call, result));
        mRegisterMethodHandler.registerMethod("clearConnCache",
                (call, result) -> clearConnCache(call, result));
    }

    private void build(MethodCall methodCall, MethodChannel.Result result) {
        NvwaConfigBuilder builder = new NvwaConfigBuilder();
        // The arguments must be a map. session and isPublicEnv are cast to Integer and the other
        // fields to String, so a value of another type throws ClassCastException.
        HashMap<String, Object> paramsMap = (HashMap<String, Object>) methodCall.arguments;
        builder.setAppKey((String) paramsMap.get("appKey"))
                .setConnectionSession((Integer) paramsMap.get("session"))
                .setCv((String) paramsMap.get("cv"))
                .setPublicUrl("")
                .setTestUrl("")
                .setPublicHost((String) paramsMap.get("host"))
                .setTestHost((String) paramsMap.get("testHost"))
                .setIsPublicEnv((Integer) paramsMap.get("isPublicEnv"))
                .setEffectsLicense((String) paramsMap.get("effectsLicense"))
                .setConnStateObserver(new CommonPluginConnStateObserver())
                .build();
        // The config is handed over before startRefreshConfig is called, and the message observer
        // is attached only after both calls.
        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .setConnRefreshConfigData((Application) CommonWrapper.getInstance().mContext, builder);
        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .startRefreshConfig();

        registerMsgObserver();
        result.success(FlutterResponse.success());
    }

    private void clearConnCache(MethodCall methodCall, MethodChannel.Result result) {
        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .clearCache();
        result.success(true);
    }

    private void userDidLogin(MethodCall methodCall, MethodChannel.Result result) {

        HashMap<String, Object> paramsMap = (HashMap<String, Object>) methodCall.arguments;
        // Going through toString accepts the id whether Dart sends an Integer, a Long or a numeric
        // string. For example, 12345 becomes "12345" and then 12345L. A missing userID throws
        // NullPointerException.
        Long id = Long.parseLong(paramsMap.get("userID").toString());
        // This session string is passed to the service as its lsKey argument.
        String session = (String) paramsMap.get("session");

        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .onLogin(id, session);
        result.success(FlutterResponse.success());
    }

    private void userDidLogout(MethodCall methodCall, MethodChannel.Result result) {

        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .logout();

        result.success(FlutterResponse.success());
    }

    public void registerMsgObserver() {
        // Registers with ev and tp both set to *, and hands each message to
        // CommonWrapper.onNewMessage instead of routing it by callbackId as ConnHelper does.
        if (mMsgObserver == null) {
            mMsgObserver = new MsgObserver() {
                @Override
                public void onNewMsg(JSONObject jsonObject) {
                    IKLog.i("CommonWrapper", "onNewMsg" + jsonObject.toString());
                    CommonWrapper.getInstance().onNewMessage(jsonObject);
                }
            };
            IKLog.i("CommonWrapper", "registerMsgObserver");
            ComponentFramework.getInstance()
                    .getService(NvwaCommonService.class)
                    .registerMsgDataCenterObserver("*", "*", mMsgObserver);
        } else {
            IKLog.i("CommonWrapper", "has registered");
        }
    }

    /**
     * Turns connection callbacks into Dart method calls through CommonWrapper. Channel loss
     * becomes onConnectBreak with no arguments, and failures and exceptions send the throwable's
     * message. A successful connect sends the address as a JSON string plus the time cost, and
     * login results send only the success flag. Active, read, canceled, start and shutdown events
     * are not forwarded.
     */
    static class CommonPluginConnStateObserver implements ConnectionListener {

        private void invokeMethod(String method, Map<String, Object> params) {
            CommonWrapper.getInstance().invokeMethod(method, params);
        }

        @Override
        public void onChannelActive() {
        }

        @Override
        public void onChannelInActive() {
            invokeMethod("onConnectBreak", null);
        }

        @Override
        public void onChannelRead(Packet msgWithModule) {

        }

        @Override
        public void onConnectFailed(Throwable cause, long time) {
            Map<String, Object> params = new HashMap<>();
            params.put("message", cause.getMessage());
            params.put("cost", time);
            invokeMethod("onConnectFail", params);
        }

        @Override
        public void onConnectSuccess(ServerAddress addressArg, long time) {
            Map<String, Object> params = new HashMap<>();
            params.put("addr", GsonManager.getInstance().toJson(addressArg));
            params.put("cost", time);
            invokeMethod("onConnectSuccess", params);
        }

        @Override
        public void onConnectCanceled(ServerAddress address, long time) {

        }

        @Override
        public void onConnectStart() {

        }

        @Override
        public void onExceptionCaught(Throwable cause) {
            Map<String, Object> params = new HashMap<>();
            params.put("message", cause.getMessage());
            invokeMethod("onExceptionCaught", params);
        }

        @Override
        public void onShutdown() {

        }

        @Override
        public void onUserEvent(Object event) {
            if (event instanceof LoginResultEvent) {
                boolean success = ((LoginResultEvent) event).success;
                Map<String, Object> params = new HashMap<>();
                params.put("success", success);
                invokeMethod("onLoginResult", params);
            }
        }
    }

}
