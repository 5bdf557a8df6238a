/*
 * Listener that completes one pending Flutter result when the SDK finishes a new-phone rebind-code
 * request. Both outcomes go through result.success. A failure becomes an error payload built from
 * the SDK's code and message, so Flutter sees it in the payload rather than as a channel error.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;

import io.flutter.plugin.common.MethodChannel;

class NewPhoneRebindCodeCallback implements NewPhoneRebindCodeListener {
    final NewPhoneRebindCodeHandler handler;

    final MethodChannel.Result result;

    NewPhoneRebindCodeCallback(NewPhoneRebindCodeHandler handler, MethodChannel.Result result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onError(NvwaError nvwaError) {
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }

    @Override
    public void onSuccess() {
        result.success(FlutterResponse.success());
    }
}
