/*
 * Flutter method-channel bridge on "inke_data_analytics" that lets Dart initialize the Trackers
 * library and send tracking events. "init" stores the needUpload switch and passes the current
 * Application, plus an UploadTrackerConfig carrying the upload URL, to Trackers. "track" then
 * unpacks one event map and forwards it. The needUpload field is shared between the two calls:
 * once init sets it false, every later track answers false without sending.
 */
package flutter.tracker;

import android.app.Application;
import android.os.Build;

import com.quavatro.ingkee.tracker.Trackers;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 数据埋点 MethodChannel
 */
public class TrackerChannelPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    /**
     * Starts true, so track sends events even before init has run.
     */
    private boolean needUpload = true;

    // 通过反射 ActivityThread.currentApplication() 获取当前 Application
    private Application findApplication() {
        Application application = null;
        try {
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
        channel = new MethodChannel(binding.getBinaryMessenger(), "inke_data_analytics");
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
            String uploadURL = call.argument("uploadUrl");

            // Reassigned on every init, so a later init can re-enable or disable sending.
            needUpload = call.argument("needUpload");

            Trackers.getInstance().init(findApplication(), new UploadTrackerConfig(this, uploadURL));
            result.success(true);
        } else if (call.method.equals("track")) {
            //埋点，如果needUpload为false，不发送
            if (!needUpload) {
                result.success(false);
                return;
            }
            if (call.arguments instanceof Map) {
                Map<String, Object> arguments = (Map<String, Object>) call.arguments;
                // The four control keys are read first. String.valueOf turns a missing eid or
                // etype into the text "null".
                String eid = String.valueOf(arguments.get("eid"));
                boolean path = (boolean) arguments.get("path");
                boolean isRealTime = (boolean) arguments.get("isRealTime");
                String etype = String.valueOf(arguments.get("etype"));

                // Removing the control keys leaves only the event's own properties as the payload.
                // For example, {eid:"a", path:true, isRealTime:false, etype:"click", x:1} sends
                // {x:1}.
                arguments.remove("eid");
                arguments.remove("path");
                arguments.remove("isRealTime");
                arguments.remove("etype");
                Trackers.getInstance().sendTrackData(arguments, eid, etype, isRealTime);
                result.success(true);
            } else {
                // A non-map argument is reported with the message text as the error code and empty
                // message and details.
                result.error("埋点参数必须为Map类型", "", "");
            }
        } else {
            result.notImplemented();
        }
    }
}
