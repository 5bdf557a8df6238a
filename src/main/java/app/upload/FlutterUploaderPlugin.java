/*
 * Flutter method-channel plugin for file uploads. init stores a session built from bizName and
 * tokenUrl in UploadManager, replacing any earlier one. upload runs on a shared thread pool: it
 * reads the call arguments and passes an UploadCallback that answers the Dart result when the
 * transfer ends. Each upload uses whatever session the manager holds at that moment.
 */
package app.upload;

import android.os.Build;

import app.upload.callback.UploadManager;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class FlutterUploaderPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * The MethodChannel that will the communication between Flutter and native Android
     * <p>
     * This local reference serves to register the plugin with the Flutter Engine and unregister it
     * when the Flutter Engine is detached from the Activity
     */
    private MethodChannel methodChannel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_uploader");
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            // Replies with "Android " followed by the device's release string.
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            // Checks run in order: arguments, then bizName, then tokenUrl. Each failure replies
            // with code "-1" and leaves any earlier session in place.
            if (call.arguments != null) {
                if (call.argument("bizName") == null) {
                    result.error(String.valueOf(-1), "bizName can not be null!", "bizName can not be null!");
                } else {
                    String bizName = call.argument("bizName");
                    if (call.argument("tokenUrl") == null) {
                        result.error(String.valueOf(-1), "tokenUrl can not be null!", "tokenUrl can not be null!");
                    } else {
                        String tokenUrl = call.argument("tokenUrl");
                        UploadParams uploadParams = new UploadParams(this, bizName, tokenUrl);
                        // Every successful init replaces the stored session.
                        UploadManager.getInstance().setSession(uploadParams);
                        result.success(true);
                    }
                }
            } else {
                result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
            }
        } else if (call.method.equals("upload")) {
            // The upload is submitted to a background pool so it does not block the platform
            // thread. The result is answered later through UploadCallback, not here.
            ThreadPools.executor.get().submit(new UploadTask(this, call, result));
        } else {
            result.notImplemented();
        }
    }


    /**
     * Runs on the pool thread through UploadTask. An argument that is absent arrives here as null.
     * The Dart "headers" map is passed to the manager as form data.
     */
    final void uploadFile(MethodCall call, MethodChannel.Result result) {
        Map<String, String> queryParams = call.argument("queryParams");
        Map<String, String> formDataMap = call.argument("headers");
        String type = call.argument("type");
        String filePath = call.argument("filePath");//文件地址
        String opt = call.argument("opt");
        UploadManager.getInstance().uploadFile(type, filePath, formDataMap, queryParams, opt, new UploadCallback(this, result));
    }
}
