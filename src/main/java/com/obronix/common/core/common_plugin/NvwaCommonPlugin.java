/*
 * On engine attach, creates the channel, shares it with CommonWrapper, then lets InitiateHelper
 * and ConnHelper fill a method-name table. Every incoming call is looked up in that table and
 * forwarded with its Result, or answered with notImplemented when no helper registered the name.
 */
package com.obronix.common.core.common_plugin;

import com.obronix.common.core.common_plugin.helper.ConnHelper;
import com.obronix.common.core.common_plugin.helper.InitiateHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter entry point for the common channel: setup, login, and the long connection. The helpers
 * register their methods here; CommonWrapper sends through the same channel.
 */
public class NvwaCommonPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, IRegisterMethodHandler {
    private MethodChannel channel;
    /**
     * Filled during onAttachedToEngine and read in onMethodCall, both on the main thread, so a
     * plain HashMap is enough. A second registration for the same name replaces the first.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.wellara.nvwa/nvwa_common");
        channel.setMethodCallHandler(this);
        CommonWrapper.getInstance().attach(flutterPluginBinding.getApplicationContext(), channel);
        // The helpers register after setMethodCallHandler. Incoming calls are dispatched on the
        // main thread, which is busy running this method, so none is handled before the table is
        // complete.
        new InitiateHelper(this).init();
        new ConnHelper(this).init();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only stops calls reaching this plugin; the handler table stays as it is.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void registerMethod(String method, MethodChannel.MethodCallHandler handler) {
        handlers.put(method, handler);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(call.method);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
