/*
 * Turns the outcome of NvwaUserSDK.logoff into a FlutterResponse envelope on the stored channel
 * result. onSuccess sends an empty success, and onError sends the SDK's error code and message.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.LogoffListener;

import io.flutter.plugin.common.MethodChannel;

class LogoffCallback implements LogoffListener {

    final LogoffHandler owner;
    final MethodChannel.Result result;

    LogoffCallback(LogoffHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onError(NvwaError nvwaError) {
        // A failure is still sent with success(), so Dart reads it from the envelope rather than
        // as a channel error.
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }

    @Override
    public void onSuccess() {
        result.success(FlutterResponse.success());
    }
}
