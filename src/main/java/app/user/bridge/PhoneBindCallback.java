/*
 * Reports the outcome of NvwaUserSDK.phoneBind on the result held from PhoneBindHandler. onSuccess
 * sends an empty success envelope, and onError sends the error's code and message.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindListener;

import io.flutter.plugin.common.MethodChannel;

class PhoneBindCallback implements PhoneBindListener {

    final PhoneBindHandler owner;
    final MethodChannel.Result result;

    PhoneBindCallback(PhoneBindHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onError(NvwaError e) {
        // Sent via success() so the Dart caller always gets a FlutterResponse envelope, whichever
        // way the bind ends.
        result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
    }

    @Override
    public void onSuccess() {
        result.success(FlutterResponse.success());
    }
}
