/*
 * Serves the 'deleteAccount' method by calling NvwaUserSDK.logoff and letting LogoffCallback
 * answer when the SDK reports back.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LogoffHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        NvwaUserSDK.getInstance().logoff(new LogoffCallback(this, result));
    }

}
