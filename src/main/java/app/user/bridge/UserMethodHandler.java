/*
 * The contract UserMethodRouter dispatches through: an implementation receives the call and must
 * complete the given result, either at once or later from an SDK callback.
 */
package app.user.bridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface UserMethodHandler {
    void handle(MethodCall call, MethodChannel.Result result);
}
