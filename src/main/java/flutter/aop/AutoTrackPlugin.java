/*
 * Flutter method-channel bridge that lets Dart initialize the auto-tracking library.
 * onAttachedToEngine registers this object on the "inke_aop_data_analytics" channel, and
 * onDetachedFromEngine unregisters it. Between them, onMethodCall answers "getPlatformVersion" and
 * "init". Init builds an AutoTrackConfig from the call's arguments and one manifest meta-data
 * value, then hands it, with the current Application, to AutoTrackManager. The Application is
 * found through ActivityThread reflection rather than from the plugin binding.
 */
package flutter.aop;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quavatro.ingkee.autotrack.AutoTrackConfig;
import com.quavatro.ingkee.autotrack.AutoTrackManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;

public class AutoTrackPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Set in onAttachedToEngine. onDetachedFromEngine dereferences it, so attach must come first.
     */
    private MethodChannel channel;

    // 通过反射 ActivityThread.currentApplication() 获取当前 Application
    private Application findApplication() {
        Application application = null;
        try {
            // Calls the static ActivityThread.currentApplication() reflectively. Any reflection
            // failure is printed and the method returns null.
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            application = (Application) method.invoke(null, (Object[]) null);
            if (application != null) {
                return application;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return application;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "inke_aop_data_analytics");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            // A call with no arguments at all answers false rather than an error.
            if (call.arguments != null) {
                String appId = "";
                String appToken = "";
                String userToken = "";
                String configUrl = "";
                // appId is the only required key, and its absence ends the call with error code
                // "-1". The other three keys default to empty strings when absent or null.
                if (call.argument("appId") != null) {
                    appId = call.argument("appId");
                } else {
                    result.error(String.valueOf(-1), "appId can not be null!", "appId can not be null!");
                    return;
                }
                if (call.argument("configUrl") != null) {
                    configUrl = call.argument("configUrl");
                }
                if (call.argument("appToken") != null) {
                    appToken = call.argument("appToken");
                }
                if (call.argument("userToken") != null) {
                    userToken = call.argument("userToken");
                }

                AutoTrackConfig config = new AutoTrackConfig();
                config.appid = appId;
                config.appToken = appToken;
                config.userToken = userToken;
                config.configUrl = configUrl;
                // biz comes from the manifest meta-data key "ikdaopda_eid_prefix". readMetaData
                // yields "" when the lookup throws.
                config.biz = readMetaData(findApplication(), "ikdaopda_eid_prefix");
                config.debuggable = false;
                AutoTrackManager.getInstance().initAutoTrack(findApplication(), config); //初始化埋点库
                result.success(true);
            } else {
                result.success(false);
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * 读取AndrodidManifest meta里配置的值
     */
    public static String readMetaData(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the application has no meta-data bundle, metaData is null and the resulting
            // exception falls to the catch, giving "". A missing key returns null from
            // Bundle.getString.
            return info.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
