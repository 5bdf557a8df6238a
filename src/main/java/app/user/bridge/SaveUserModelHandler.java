/*
 * Takes the 'user' map from the call, serializes it to JSON with NwGson and passes it to
 * saveFlutterUserModel. SaveUserModelCallback replies when the save finishes.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SaveUserModelHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map map = call.argument("user");
        // With no 'user' argument the SDK is never called, and Dart gets error code -1 with a
        // fixed message at once.
        if (map == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
        } else {
            String json = NwGson.get().toJson(map);
            NvwaUserSDK.getInstance().saveFlutterUserModel(json, new SaveUserModelCallback(this, result));
        }
    }
}
