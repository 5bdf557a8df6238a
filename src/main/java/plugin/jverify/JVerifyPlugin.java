/*
 * Bridges a Dart "jverify" channel to JVerificationInterface, using the application context saved
 * at attach. setup starts the SDK and replies null at once. preLogin hands its Result to a
 * PreLoginCallback instead of replying here. sendEvent is the way back to Dart for those
 * callbacks: it posts a ReplyTask to the main looper, the thread Flutter channels must be used
 * from.
 */
package plugin.jverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Channel "jverify": setup (its outcome comes as the event "onReceiveSDKSetupCallBackEvent") and
 * preLogin {timeOut} (replies code, message, securityNum, operator).
 */
public class JVerifyPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    static final String CODE = "code";
    static final String MESSAGE = "message";
    static final String SECURITY_NUM = "securityNum";
    static final String OPERATOR = "operator";

    MethodChannel channel;
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "jverify");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("setup".equals(call.method)) {
            JVerificationInterface.init(context, new SetupCallback(this));
            result.success(null);
        } else if ("preLogin".equals(call.method)) {
            Integer timeOut = call.argument("timeOut");
            // A call without timeOut passes 5000, which also avoids unboxing a null Integer.
            JVerificationInterface.preLogin(context, timeOut == null ? 5000 : timeOut, new PreLoginCallback(this, result));
        } else {
            result.notImplemented();
        }
    }

    void sendEvent(Map map, MethodChannel.Result result, String method) {
        // Creates a new Handler on each call. The task runs later on the main thread, so SDK
        // threads never touch the channel directly.
        new Handler(Looper.getMainLooper()).post(new ReplyTask(this, result, method, map));
    }
}
