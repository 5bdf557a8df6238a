/*
 * Flutter activity that links the "fleece/native" string channel to the Alibc trade helper.
 * FlutterMessageHandler passes incoming messages to handleMethodCall, which by type starts SDK
 * init, login, the login check, logout or opening a page. Results go back on the same channel
 * through sendResult as JSON with type, data, message and result. onCreate must create both the
 * channel and tradeHelper before any message is handled, because the handlers use both.
 */
package com.wellara.webuy;

import android.os.Bundle;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.wellara.webuy.wxapi.WechatAuthChannel;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StringCodec;

import org.json.JSONObject;

public class MainActivity extends FlutterActivity {
    private BasicMessageChannel<String> channel;

    private void setupChannel() {
        DartExecutor executor = getFlutterEngine().getDartExecutor();
        channel = new BasicMessageChannel<>(
                executor.getBinaryMessenger(),
                "fleece/native", StringCodec.INSTANCE);
        registerHandler();
    }

    private void registerHandler() {
        channel.setMessageHandler(new FlutterMessageHandler(this));
    }

    AlibcTradeHelper tradeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getFlutterEngine is used only after super.onCreate, where FlutterActivity sets up its
        // engine.
        super.onCreate(savedInstanceState);
        WechatAuthChannel.initChannel(getFlutterEngine());
        setupChannel();
        tradeHelper = new AlibcTradeHelper();
    }

    /**
     * data must look like
     * {"page_code","item_id","taoke":{"pid","sub_pid","union_id","seller_id"}}, where seller_id is
     * read as an int and passed on as a string. Any missing key throws, gets logged, and sends
     * Flutter no result at all. Otherwise the reply carries the original type with null data.
     */
    private void openShop(String type, String data) {
        try {
            JSONObject json = new JSONObject(data);
            String pageCode = json.getString("page_code");
            String itemId = json.getString("item_id");
            JSONObject taoke = json.getJSONObject("taoke");
            String pid = taoke.getString("pid");
            String subPid = taoke.getString("sub_pid");
            String unionId = taoke.getString("union_id");
            int sellerId = taoke.getInt("seller_id");
            tradeHelper.openPage(this, pageCode, itemId, pid, subPid, unionId, String.valueOf(sellerId), new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(AlibcTradeResult tradeResult) {
                    sendResult(type, null, "success", 1);
                }

                @Override
                public void onFailure(int code, String msg) {
                    sendResult(type, null, "failure", 0);
                }
            });
        } catch (Exception e) {
            Log.w("MessageChannel", "error:" + e.getMessage());
        }
    }

    final void handleMethodCall(String type, String data) {
        // Unknown types do nothing, and "init" and "unlogin" send no reply.
        switch (type) {
            case "init":
                initSdk();
                break;
            case "auth":
                handleAuth(type);
                break;
            case "is_auth":
                Builder builder = new Builder();
                builder.put("auth", tradeHelper.isLoggedIn());
                // The answer is in data.auth, and message and result are always "" and 0 for this
                // reply.
                sendResult(type, builder.build(), "", 0);
                break;
            case "unlogin":
                tradeHelper.logout();
                break;
            case "shop":
                openShop(type, data);
                break;
        }
    }

    private void initSdk() {
        // Both init callbacks are empty, so the init result is never reported to Flutter.
        AlibcTradeSDK.asyncInit(getApplication(), new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void handleAuth(String type) {
        tradeHelper.login(new AuthResultCallback(this, type));
    }

    final void sendResult(String type, JSONObject data, String msg, int result) {
        Log.d("MessageChannel", "data: " + data);
        // If building the JSON fails, the empty string is still sent. org.json drops the "data"
        // key when data is null.
        String message = "";
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("data", data);
            json.put("message", msg);
            json.put("result", result);
            message = json.toString();
        } catch (Exception e) {
            Log.w("MainActivity", "sendMessageToFlutter error: " + e.getMessage());
        }
        Log.i("MainActivity", "sendMessageToFlutter : " + message);
        // channel must already be set by setupChannel. Replies from Dart are only logged.
        channel.send(message, new SendReplyCallback(this));
    }

    /**
     * Builds a JSONObject through chained put calls. A rejected value, such as a non-finite
     * double, is logged and left out. build returns the same object that put fills, not a copy.
     */
    public static class Builder {
        private JSONObject params;

        public Builder() {
            params = new JSONObject();
        }

        public Builder put(String key, Object value) {
            try {
                params.put(key, value);
            } catch (Exception e) {
                Log.w("MainActivity", "put error: " + e.getMessage());
            }
            return this;
        }

        public JSONObject build() {
            return params;
        }
    }
}
