/*
 * Returns the user SDK's current session string to Flutter under the key session, in a success
 * payload. Nothing is read from the call.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class SessionHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // The value is put into the map as it comes, so a null session still produces a success
        // reply.
        String session = NvwaUserSDK.getInstance().getSession();
        Map<String, Object> resultObj = new HashMap<>();
        resultObj.put("session", session);
        result.success(FlutterResponse.success(resultObj));
    }
}
