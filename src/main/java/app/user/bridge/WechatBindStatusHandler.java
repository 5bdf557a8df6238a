/*
 * Reports to Flutter whether the user SDK records a WeChat binding.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class WechatBindStatusHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // The state is read from the SDK on each call; the handler keeps nothing between calls.
        boolean isWechatBind = NvwaUserSDK.getInstance().isWechatBind();
        Map<String, Object> res = new HashMap<>();
        // Same "has_bind" key as IsPhoneBindHandler; the reply is always a success payload.
        res.put("has_bind", isWechatBind);
        result.success(FlutterResponse.success(res));
    }
}
