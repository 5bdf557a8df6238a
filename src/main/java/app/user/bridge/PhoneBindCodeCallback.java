/*
 * Completes the channel result handed in by PhoneBindCodeHandler. It sends an empty success
 * envelope when the SDK reports success, or an error envelope with the SDK's code and message.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindCodeListener;

import io.flutter.plugin.common.MethodChannel;

class PhoneBindCodeCallback implements PhoneBindCodeListener {

    final PhoneBindCodeHandler owner;
    final MethodChannel.Result result;

    PhoneBindCodeCallback(PhoneBindCodeHandler ownerHandler, MethodChannel.Result result) {
        this.owner = ownerHandler;
        this.result = result;
    }

    @Override
    public void onError(NvwaError nvwaError) {
        // The error is not raised as a channel error; it travels inside the success reply as a
        // FlutterResponse.error.
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }

    @Override
    public void onSuccess() {
        result.success(FlutterResponse.success());
    }
}
