/*
 * Relays the result of NvwaUserSDK.visitorLogin. The returned user model's profile JSON becomes a
 * map in a success envelope, and an SDK error becomes an error envelope with its code and message.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.profile.NvwaUserJsonModel;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

class VisitorLoginCallback implements VisitorLoginListener<NvwaUserJsonModel> {

    final VisitorLoginHandler owner;
    final MethodChannel.Result result;

    VisitorLoginCallback(VisitorLoginHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onNewData(NvwaUserJsonModel nvwaUserJsonModel) {
        // The profile's JSON text is parsed back into a HashMap so the codec can send it to Dart
        // as a map; the same conversion is used for the fetch and the other login replies.
        HashMap map = NwGson.get().fromJson(nvwaUserJsonModel.profileJson.toString(), HashMap.class);
        result.success(FlutterResponse.success(map));
    }

    @Override
    public void onError(NvwaError nvwaError) {
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }
}
