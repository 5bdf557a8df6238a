/*
 * Relays the outcome of saveFlutterUserModel to Dart. onSuccess sends an empty success envelope,
 * and onError sends the SDK's code and message inside an error envelope.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.SaveUserModelListener;

import io.flutter.plugin.common.MethodChannel;

class SaveUserModelCallback implements SaveUserModelListener {

    final SaveUserModelHandler owner;
    final MethodChannel.Result result;

    SaveUserModelCallback(SaveUserModelHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onError(NvwaError nvwaError) {
        // Wrapped in success() so that Dart reads the failure from the envelope.
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }

    @Override
    public void onSuccess() {
        result.success(FlutterResponse.success());
    }
}
