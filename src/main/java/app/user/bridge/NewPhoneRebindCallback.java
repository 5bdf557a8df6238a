/*
 * Relays the outcome of the new-phone rebind check to Dart. Success becomes an empty
 * FlutterResponse.success, and an SDK error becomes FlutterResponse.error carrying its code and
 * message.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindListener;

import io.flutter.plugin.common.MethodChannel;

class NewPhoneRebindCallback implements NewPhoneRebindListener {

    final NewPhoneRebindHandler owner;
    final MethodChannel.Result result;

    NewPhoneRebindCallback(NewPhoneRebindHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onError(NvwaError nvwaError) {
        // Wrapped in success() like every callback in this package, so failures arrive in Dart as
        // error envelopes.
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }

    @Override
    public void onSuccess() {
        result.success(FlutterResponse.success());
    }
}
