/*
 * Relays the result of loginByWeChat. The user model's profile JSON is turned into a map for a
 * success envelope, and an SDK error becomes an error envelope with its code and message.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.profile.NvwaUserJsonModel;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

class WechatLoginCallback implements WechatLoginListener<NvwaUserJsonModel> {

    final WechatLoginHandler owner;
    final MethodChannel.Result result;

    WechatLoginCallback(WechatLoginHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onNewData(NvwaUserJsonModel nvwaUserJsonModel) {
        // Converting the profile's JSON text into a HashMap lets the channel codec send it to Dart
        // as a map.
        HashMap map = NwGson.get().fromJson(nvwaUserJsonModel.profileJson.toString(), HashMap.class);
        result.success(FlutterResponse.success(map));
    }

    @Override
    public void onError(NvwaError nvwaError) {
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }
}
