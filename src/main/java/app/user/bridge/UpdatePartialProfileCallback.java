/*
 * Reports whether updatePartialUserProfile succeeded. onSuccess sends an empty success envelope,
 * and onError sends the SDK error's code and message to the result held from
 * UpdatePartialProfileHandler.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.UpdateUserProfileListener;

import io.flutter.plugin.common.MethodChannel;

class UpdatePartialProfileCallback implements UpdateUserProfileListener {

    final UpdatePartialProfileHandler owner;
    final MethodChannel.Result result;

    UpdatePartialProfileCallback(UpdatePartialProfileHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onError(NvwaError nvwaError) {
        // Errors are carried inside a success reply, so the Dart side never sees a channel-level
        // error from this path.
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }

    @Override
    public void onSuccess() {
        result.success(FlutterResponse.success());
    }
}
