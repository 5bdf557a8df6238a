/*
 * Serves 'logout' synchronously: NvwaUserSDK.logout is called and a success envelope follows at
 * once. There is no error branch, because logout returns nothing to check.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LogoutHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        NvwaUserSDK.getInstance().logout();
        result.success(FlutterResponse.success());
    }
}
