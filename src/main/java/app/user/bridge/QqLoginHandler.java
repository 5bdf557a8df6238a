/*
 * Serves 'loginWithQQ' by answering notImplemented, the same reply the router gives for unknown
 * methods.
 */
package app.user.bridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class QqLoginHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
