/*
 * Serves 'visitorLogin' by reading an optional integer 'type' and passing it to
 * NvwaUserSDK.visitorLogin. VisitorLoginCallback sends the reply.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class VisitorLoginHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Integer type = call.argument("type");

        // An absent 'type' becomes 1: a call with no arguments leads to visitorLogin(1, callback).
        if (type == null) {
            type = 1;
        }

        NvwaUserSDK.getInstance().visitorLogin(type, new VisitorLoginCallback(this, result));
    }
}
