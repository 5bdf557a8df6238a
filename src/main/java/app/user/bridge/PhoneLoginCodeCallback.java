package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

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
        final Map<String, Object> resultObj = FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage);
        result.success(resultObj);
    }

    @Override
    public void onSuccess() {
        final Map<String, Object> resultObj = FlutterResponse.success();
        result.success(resultObj);
    }
}
