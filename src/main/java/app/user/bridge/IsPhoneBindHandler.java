/*
 * Replies to a user-bridge call with the SDK's isPhoneBind flag, read synchronously on the calling
 * thread and wrapped as a code-0 FlutterResponse whose data is {has_bind}. The call's arguments
 * are not read.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class IsPhoneBindHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean isPhoneBind = NvwaUserSDK.getInstance().isPhoneBind();
        Map<String, Object> res = new HashMap<>();
        // Same "has_bind" key as WechatBindStatusHandler; only the SDK query differs, and the
        // reply is always success.
        res.put("has_bind", isPhoneBind);
        result.success(FlutterResponse.success(res));
    }
}
