/*
 * Returns the user's profile to Flutter as a map, parsed from the profile JSON stored in the SDK's
 * user model.
 */
package app.user.bridge;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.profile.NvwaUserJsonModel;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class UserModelHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // This only logs: a call made while logged out still goes on and still replies with
        // success.
        if ((!NvwaUserSDK.getInstance().isLogin())) {
            IKLog.e("NvwaUser", "用户未登录，不应该调用getUserModel()");
        }
        // Stays null when the SDK has no user model, and that null is what gets parsed below.
        String userModelJson = null;
        NvwaUserJsonModel userModel = NvwaUserSDK.getInstance().getUserModel();
        if (userModel != null) {
            userModelJson = userModel.profileJson;
        }
        HashMap res = NwGson.get().fromJson(userModelJson, HashMap.class);
        result.success(FlutterResponse.success(res));
    }
}
