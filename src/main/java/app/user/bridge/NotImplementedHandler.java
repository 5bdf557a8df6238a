/*
 * Answers any call with notImplemented. UserMethodRouter uses it for method names that have no
 * registered handler.
 */
package app.user.bridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NotImplementedHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
