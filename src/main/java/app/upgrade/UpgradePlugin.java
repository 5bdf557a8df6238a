/*
 * Bridges Dart's upgrade check to one UpgradeController, made on engine attach. Each checkUpgrade
 * call passes the controller a callback that replies with toMap of the result. The reply arrives
 * whenever the controller answers, and a call that a later check replaces before then is never
 * answered.
 */
package app.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel "inke_upgrade": checkUpgrade {manual} replies the offered upgrade, or null for none.
 */
public class UpgradePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private UpgradeController controller;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_upgrade");
        channel.setMethodCallHandler(this);
        controller = new UpgradeController();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The controller is kept, so a pending answer can still reach its result.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("checkUpgrade".equals(call.method)) {
            // Only a Boolean true counts as manual; a missing or non-Boolean argument gives false.
            controller.checkUpgrade(Boolean.TRUE.equals(call.argument("manual")), info -> result.success(toMap(info)));
        } else {
            result.notImplemented();
        }
    }

    /**
     * Flattens the seven fields into a map of plain values that the standard method codec can
     * carry.
     */
    private static Map<String, Object> toMap(UpgradeInfo info) {
        if (info == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("title", info.title);
        map.put("newFeature", info.newFeature);
        map.put("versionCode", info.versionCode);
        map.put("versionName", info.versionName);
        map.put("apkUrl", info.apkUrl);
        map.put("fileSize", info.fileSize);
        map.put("upgradeType", info.upgradeType);
        return map;
    }
}
