package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine (Flutter's tool writes this class in a Flutter build).
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new b.p.deviceinfo.DeviceInfoPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin wtutils/device_info, b.p.deviceinfo.DeviceInfoPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.router.WtRouterPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin wtrouter, app.router.WtRouterPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new c.wakelock.WakelockPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin wakelock, c.wakelock.WakelockPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.wellara.inke_channelinfo.ChannelInfoPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_channelinfo, com.wellara.inke_channelinfo.ChannelInfoPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new inke.network.NetworkPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_network, inke.network.NetworkPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.push2.FlutterPushPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_push, app.push2.FlutterPushPlugin", e);
        }
    }
}
