/*
 * Serves 'checkSession' by starting an SDK session check. It returns right away, and
 * SessionCheckCallback answers later on the same result.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SessionCheckHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        NvwaUserSDK.getInstance().checkSession(new SessionCheckCallback(this, result));
    }
}
