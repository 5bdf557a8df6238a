/*
 * Replies to a user-bridge call with NvwaUserSDK's current uid, wrapped as {code 0, message "",
 * data {uid}}; the call's arguments are not read.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class UidHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // 0 when nobody is logged in.
        Map<String, Object> res = new HashMap<>();
        res.put("uid", NvwaUserSDK.getInstance().getUid());
        result.success(FlutterResponse.success(res));
    }
}
