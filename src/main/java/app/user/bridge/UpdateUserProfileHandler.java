/*
 * Serves 'updateUserProfile'. It serializes the 'profile' map to JSON with NwGson and hands it to
 * updateFlutterUserProfile, and UpdateUserProfileCallback answers later.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class UpdateUserProfileHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map map = call.argument("profile");
        // Without a 'profile' argument the reply is error code -1 with a fixed message, sent
        // before any SDK call.
        if (map == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
        } else {
            String json = NwGson.get().toJson(map);
            NvwaUserSDK.getInstance().updateFlutterUserProfile(json, new UpdateUserProfileCallback(this, result));
        }
    }
}
