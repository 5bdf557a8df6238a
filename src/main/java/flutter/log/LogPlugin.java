/*
 * Flutter method-channel bridge on "inke_log" that lets Dart configure and write to the IKLog
 * logger. onMethodCall dispatches on the method name. "init" copies the supplied settings into an
 * IKLogConfig and initializes IKLog with the current Application. The five level methods forward a
 * message string, and "getLogPath" reports where logs are written. getLogPath depends on init
 * having run first, because it reads the config IKLog stored.
 */
package flutter.log;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.logger.config.IKLogConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;

public class LogPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    // 通过反射 ActivityThread.currentApplication() 获取当前 Application
    private Application findApplication() {
        Application application = null;
        try {
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            // Invokes the static ActivityThread.currentApplication() reflectively. On any
            // exception the trace is printed and null is returned.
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
        channel = new MethodChannel(binding.getBinaryMessenger(), "inke_log");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "init":
                // Init needs an arguments value; without one it replies with error code "-1"
                // rather than false.
                if (call.arguments != null) {
                    // Only keys that are present and non-null overwrite the config, so absent ones
                    // keep IKLogConfig's own defaults.
                    IKLogConfig config = new IKLogConfig();
                    if (call.argument("bizName") != null) {
                        config.bizName = call.argument("bizName");
                    }
                    if (call.argument("cachePath") != null) {
                        config.cachePath = call.argument("cachePath");
                    }
                    if (call.argument("logPath") != null) {
                        config.logPath = call.argument("logPath");
                    }
                    if (call.argument("logLevel") != null) {
                        config.logLevel = call.argument("logLevel");
                    }
                    if (call.argument("namePrefix") != null) {
                        // The Dart key "namePrefix" maps to the field namePreFix.
                        config.namePreFix = call.argument("namePrefix");
                    }
                    if (call.argument("showLog") != null) {
                        config.showLog = call.argument("showLog");
                    }
                    if (call.argument("maxLogSize") != null) {
                        config.maxLogSize = call.argument("maxLogSize");
                    }

                    // The third argument is passed as null.
                    IKLog.init(findApplication(), config, null);
                    result.success(true);
                } else {
                    result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
                }
                break;
            case "v":
                // Each level method logs the whole arguments value via toString, so a map argument
                // is logged as its map text. No arguments gives false, not an error.
                if (call.arguments != null) {
                    IKLog.v(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "i":
                if (call.arguments != null) {
                    IKLog.i(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "d":
                if (call.arguments != null) {
                    IKLog.d(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "w":
                if (call.arguments != null) {
                    IKLog.w(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "e":
                if (call.arguments != null) {
                    IKLog.e(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "getLogPath":
                // Without a stored config, meaning init has not been called, the call fails with
                // code "-1".
                if (IKLog.getLoggerConfig() != null) {
                    if (!TextUtils.isEmpty(IKLog.getLoggerConfig().logPath)) {
                        result.success(IKLog.getLoggerConfig().logPath);
                    } else {
                        // An empty or null logPath falls back to a "log" folder under the app
                        // files dir. For example, files dir F gives "F/log".
                        result.success(findApplication().getFilesDir() + "/log");
                    }
                } else {
                    result.error(String.valueOf(-1), "You should init IKLog first!", "You should init IKLog first!");
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
