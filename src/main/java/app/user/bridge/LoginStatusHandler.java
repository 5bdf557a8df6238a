/*
 * Answers a Flutter query with the user SDK's current login state, under the key is_logged_in in a
 * success payload. No arguments are read and no error reply is sent.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class LoginStatusHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean isLogin = NvwaUserSDK.getInstance().isLogin();
        Map<String, Object> res = new HashMap<>();
        res.put("is_logged_in", isLogin);
        result.success(FlutterResponse.success(res));
    }
}
