/*
 * Turns the SDK's login-code listener events into one Flutter reply. onSuccess sends code 0 with
 * an empty message and null data. onError sends the NvwaError's own code and message with no data
 * key. Both replies build their maps through FlutterResponse.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;

import io.flutter.plugin.common.MethodChannel;

/**
 * Replies to the login-code request from PhoneLoginCodeHandler; each outcome makes exactly one
 * call on result.
 */
class PhoneLoginCodeCallback implements PhoneLoginCodeListener {
    final PhoneLoginCodeHandler handler;

    final MethodChannel.Result result;

    PhoneLoginCodeCallback(PhoneLoginCodeHandler handler, MethodChannel.Result result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onError(NvwaError nvwaError) {
        // Errors go back through result.success as an error payload, never through result.error.
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }

    @Override
    public void onSuccess() {
        result.success(FlutterResponse.success());
    }
}
