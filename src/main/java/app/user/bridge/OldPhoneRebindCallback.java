/*
 * Relays the result of the original-phone rebind check. Success forwards the response model's data
 * field inside a success envelope, and an SDK error becomes an error envelope with the SDK's code
 * and message.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;

import io.flutter.plugin.common.MethodChannel;

class OldPhoneRebindCallback implements OldPhoneRebindListener {

    final OldPhoneRebindHandler owner;
    final MethodChannel.Result result;

    OldPhoneRebindCallback(OldPhoneRebindHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onNewData(OldPhoneRebindRespondModel data) {
        // Only data.data is sent, not the whole response model, so Dart receives whatever that
        // field holds as the payload.
        result.success(FlutterResponse.success(data.data));
    }

    @Override
    public void onError(NvwaError nvwaError) {
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }
}
