/*
 * Exposes message-channel operations to Flutter. init binds seven method names to handlers, and
 * each handler reads its arguments from the MethodCall, calls the registered NvwaCommonService and
 * replies with result.success. Message observers are created per Flutter callbackId and kept in a
 * map so a later unRegisterMsgObserver can find them. Incoming messages and send outcomes go back
 * to Dart through CommonWrapper.invokeMethod. Each handler looks up the service at call time, so
 * the service has to be registered before any of these methods is invoked.
 */
package com.obronix.common.core.common_plugin.helper;

import conn.send.SendCallback;

import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.core.framework.ComponentFramework;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.common_plugin.CommonWrapper;
import com.obronix.common.core.common_plugin.IRegisterMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConnHelper {

    /**
     * Maps a Flutter callbackId to the observer registered for it. A second registration under the
     * same id replaces the map entry, so only the newest observer for that id can be found for
     * removal.
     */
    private Map<String, MsgObserver> msgObservers = new HashMap<>();

    IRegisterMethodHandler mRegisterMethodHandler;

    public ConnHelper(IRegisterMethodHandler methodHandler) {
        mRegisterMethodHandler = methodHandler;
    }

    /**
     * Has to run before Flutter invokes these methods; the strings here must match the method
     * names the Dart side calls.
     */
    public void init() {
        mRegisterMethodHandler.registerMethod("registerMsgObserver",
                (call, result) -> registerMsgObserver(call, result));
        mRegisterMethodHandler.registerMethod("unRegisterMsgObserver",
                (call, result) -> unRegisterMsgObserver(call, result));
        mRegisterMethodHandler.registerMethod("sendMessage",
                (call, result) -> sendMessage(call, result));
        mRegisterMethodHandler.registerMethod("subscribe",
                (call, result) -> subscribe(call, result));
        mRegisterMethodHandler.registerMethod("unSubscribe",
                (call, result) -> unSubscribe(call, result));
        mRegisterMethodHandler.registerMethod("syncHistory",
                (call, result) -> syncHistory(call, result));
        mRegisterMethodHandler.registerMethod("isAvailable",
                (call, result) -> isAvailable(call, result));
    }
    private void isAvailable(MethodCall
                                     methodCall, MethodChannel.Result result) {
        result.success(ComponentFramework.getInstance().getService(NvwaCommonService.class)
                .isAvailable());
    }

    private void registerMsgObserver(MethodCall methodCall, MethodChannel.Result result) {
        String ev = methodCall.argument("ev");
        String tp = methodCall.argument("tp");
        // A missing ev or tp becomes the wildcard *, which is the value InitiateHelper passes for
        // both.
        ev = ev == null ? "*" : ev;
        tp = tp == null ? "*" : tp;
        final String callbackId = methodCall.argument("callbackId");
        MsgObserver observer = new MsgObserver() {

            @Override
            public void onNewMsg(JSONObject msg) {
                Map<String, Object> args = new HashMap<>();
                args.put("callbackId", callbackId);
                args.put("message", NwGson.get().fromJson(msg.toString(), HashMap.class));
                CommonWrapper.getInstance().invokeMethod("onNewMsgCallback", args);
            }

        };
        msgObservers.put(callbackId, observer);
        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .registerMsgDataCenterObserver(ev, tp, observer);
        // Replies at once with null; messages arrive later through onNewMsgCallback.
        result.success(null);
    }

    private void sendMessage(MethodCall methodCall, MethodChannel.Result result) {
        Map<String, Object> messageMap = methodCall.argument("message");
        final String messageId = methodCall.argument("messageId");
        // needCallback has to be sent because it is unboxed to a primitive boolean. When it is
        // false, sendCallback stays null and this code sends no onSendMsgCallback.
        final boolean needCallback = methodCall.argument("needCallback");
        JSONObject message = new JSONObject(messageMap);

        SendCallback sendCallback = null;
        if (needCallback) {
            sendCallback = new SendCallback() {
                @Override
                public void onFail(int code, Throwable throwable) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("messageId", messageId);
                    params.put("response", null);
                    params.put("code", code);
                    params.put("cause", throwable == null ? "" : throwable.getMessage());
                    CommonWrapper.getInstance().invokeMethod("onSendMsgCallback", params);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("messageId", messageId);
                    params.put("response", NwGson.get().fromJson(jsonObject.toString(), HashMap.class));
                    params.put("code", 0);
                    params.put("cause", "");
                    CommonWrapper.getInstance().invokeMethod("onSendMsgCallback", params);
                }
            };
        }
        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .sendMessage(message, sendCallback);
        // This reply only means the message was handed to the service; the outcome comes later
        // through onSendMsgCallback when one was requested.
        result.success(null);
    }

    private void subscribe(MethodCall methodCall, MethodChannel.Result result) {
        String subscribeId = methodCall.argument("subscribeId");
        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .subscribe(subscribeId);
        result.success(null);
    }

    private void syncHistory(MethodCall methodCall, MethodChannel.Result result) {
        String subscribeId = methodCall.argument("subscribeId");
        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .syncHistoryMsg(subscribeId);
        result.success(null);
    }

    private void unRegisterMsgObserver(MethodCall methodCall, MethodChannel.Result result) {
        String callbackId = methodCall.argument("callbackId");
        // remove returns null for an unknown or already removed callbackId, and that null is what
        // is passed to unregisterMsgDataCenterObserver.
        MsgObserver msgObserver = msgObservers.remove(callbackId);
        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .unregisterMsgDataCenterObserver(msgObserver);

        result.success(null);
    }

    private void unSubscribe(MethodCall methodCall, MethodChannel.Result result) {
        String subscribeId = methodCall.argument("subscribeId");
        ComponentFramework.getInstance()
                .getService(NvwaCommonService.class)
                .unsubscribe(subscribeId);
        result.success(null);
    }


}
