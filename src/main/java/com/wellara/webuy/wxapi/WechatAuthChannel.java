/*
 * Holds a static Flutter MethodChannel. initChannel must create it from a FlutterEngine before
 * sendAuthCode can deliver anything, and WXEntryActivity calls sendAuthCode with the auth code.
 */
package com.wellara.webuy.wxapi;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class WechatAuthChannel {

    public static MethodChannel channel;

    public static void initChannel(FlutterEngine engine) {
        channel = new MethodChannel(engine.getDartExecutor(), "com.wellara.nvwa/nvwa_user");
    }

    public static void sendAuthCode(String code) {
        // Before initChannel has run, the code is dropped silently rather than queued.
        if (channel != null) {
            Map<String, String> param = new HashMap<>();
            param.put("wechat_code", code);
            channel.invokeMethod("requestWechatAuthCallback", param);
        }
    }
}
