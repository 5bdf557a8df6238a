/*
 * Reports to Flutter whether the QQ app is installed. It asks the user SDK using the Context given
 * at construction and replies with is_installed in a success payload.
 */
package app.user.bridge;

import android.content.Context;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 判断是否安装QQ app
 */
public class QqInstalledHandler implements UserMethodHandler {
    /**
     * Kept for the handler's whole life because each query passes it to the SDK.
     */
    private Context context;

    public QqInstalledHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean isQQInstalled = NvwaUserSDK.getInstance().isQQInstalled(context);
        Map<String, Object> res = new HashMap<>();
        res.put("is_installed", isQQInstalled);
        result.success(FlutterResponse.success(res));
    }
}
