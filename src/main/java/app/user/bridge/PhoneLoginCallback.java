/*
 * Completes the Flutter result of a phone login once the SDK reports back. On success the user's
 * profile JSON text is parsed into a map and returned as the payload. On failure the SDK's error
 * code and message go out as an error payload, still through result.success.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.profile.NvwaUserJsonModel;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

class PhoneLoginCallback implements PhoneLoginListener<NvwaUserJsonModel> {
    final PhoneLoginHandler handler;

    final MethodChannel.Result result;

    PhoneLoginCallback(PhoneLoginHandler handler, MethodChannel.Result result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onNewData(NvwaUserJsonModel nvwaUserJsonModel) {
        // The profile text is parsed into a plain map so that the Flutter channel can carry it as
        // structured data.
        HashMap hmap = NwGson.get().fromJson(nvwaUserJsonModel.profileJson.toString(), HashMap.class);
        result.success(FlutterResponse.success(hmap));
    }

    @Override
    public void onError(NvwaError nvwaError) {
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }
}
