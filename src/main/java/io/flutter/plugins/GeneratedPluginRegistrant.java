/*
 * Adds fifteen plugins to one FlutterEngine in a fixed order, each in its own try block. If one
 * plugin's constructor or add throws an Exception, the failure is logged under this tag with the
 * plugin and class name, and the remaining plugins are still added. Each plugin is attached by the
 * engine when it is added, and that is when plugins such as ChannelInfoPlugin and JVerifyPlugin
 * open their method channels.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine (Flutter's tool writes this class in a Flutter build).
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    /**
     * Only Exception is caught, so an Error such as a missing class propagates out of this method
     * and the plugins after it are not added.
     */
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
            // Its onAttachedToEngine runs during this add and opens the "inke_channelinfo"
            // channel.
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
            // Only opens the "jverify" channel here; the SDK is not initialised until Dart sends
            // setup.
            flutterEngine.getPlugins().add(new plugin.jverify.JVerifyPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin jverify, plugin.jverify.JVerifyPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.upgrade.UpgradePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_upgrade, app.upgrade.UpgradePlugin", e);
        }
        try {
            // Carries the nvwa_common calls (build, userDidLogin, userDidLogout) that the push
            // tests make.
            flutterEngine.getPlugins().add(new nvwa.flutter.user.UserPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin nvwa_user, nvwa.flutter.user.UserPlugin", e);
        }
        try {
            // The plugin behind the "inke_push" calls and events that the push tests drive.
            flutterEngine.getPlugins().add(new app.push2.FlutterPushPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_push, app.push2.FlutterPushPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.obronix.common.core.common_plugin.NvwaCommonPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin nvwa_common, com.obronix.common.core.common_plugin.NvwaCommonPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.upload.FlutterUploaderPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_uploader, app.upload.FlutterUploaderPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new inke.loguploader.LogUploaderPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_log_uploader, inke.loguploader.LogUploaderPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new flutter.log.LogPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_log, flutter.log.LogPlugin", e);
        }
        try {
            // Its plugin name matches the "inke_data_analytics" channel that the tracking test
            // initialises.
            flutterEngine.getPlugins().add(new flutter.tracker.TrackerChannelPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_data_analytics, flutter.tracker.TrackerChannelPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new flutter.aop.AutoTrackPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin inke_aop_data_analytics, flutter.aop.AutoTrackPlugin", e);
        }
    }
}
