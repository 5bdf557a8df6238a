/*
 * Bridges Dart calls on inke_log_uploader to the LogUploader singleton and streams upload events
 * back on inke_log_uploader_url. init builds an UploadConfig and the main-thread handler;
 * registerShake starts an upload whose UploadCallback posts event tasks through that handler, and
 * those tasks write to eventSink once UrlStreamHandler has stored a listener. Events reach Dart
 * only after init has run and while a listener is attached.
 */
package inke.loguploader;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.log.upload.LogUploader;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;

/**
 * LogUploaderPlugin
 */
public class LogUploaderPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    private EventChannel eventChannel;
    /**
     * Set and cleared by UrlStreamHandler; read on the main thread by the event tasks, which send
     * nothing while it is null.
     */
    EventChannel.EventSink eventSink;

    /**
     * Null until the first init call, and until then UploadCallback drops every event.
     */
    Handler mainHandler;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader");
        channel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader_url");
        eventChannel.setStreamHandler(new UrlStreamHandler(this));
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
            // Created before the argument checks, so even a rejected init enables event delivery.
            mainHandler = new Handler(Looper.getMainLooper());
            if (null != call.arguments) {
                // A missing argument answers code -1 without initialising the uploader.
                if (null == call.argument("bizName")) {
                    result.error(String.valueOf(-1), "bizName can not be null!", "bizName can not be null!");
                    return;
                }
                final String bizName = call.argument("bizName");
                if (null == call.argument("tokenUrl")) {
                    result.error(String.valueOf(-1), "tokenUrl can not be null!", "tokenUrl can not be null!");
                    return;
                }
                final String tokenUrl = call.argument("tokenUrl");
                LogUploader.getInstance().init(new UploadConfig(this, bizName, tokenUrl));
                result.success(true);
            } else {
                result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
            }
        } else if (call.method.equals("addPath")) {
            final Object arguments = call.arguments;
            if (null != arguments) {
                // Any non-null argument becomes a path through toString; a null one answers false
                // rather than an error.
                String path = arguments.toString();
                LogUploader.getInstance().addPath(path);
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("registerShake")) {
            // Answered true at once; the upload's progress and url reach Dart on the event channel
            // instead.
            LogUploader.getInstance().upload(new UploadCallback(this));
            result.success(true);
        } else if (call.method.equals("unRegisterShake")) {
            LogUploader.getInstance().cancel();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Finds the process Application by calling ActivityThread.currentApplication through
     * reflection, returning null on any failure; UploadConfig calls it each time the uploader asks
     * for a context.
     */
    final Application getApplication() {
        try {
            final Class clazz = Class.forName("android.app.ActivityThread");
            final Method method = clazz.getMethod("currentApplication");
            final Application app = (Application) method.invoke(null, (Object[]) null);
            if (null != app) {
                return app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
