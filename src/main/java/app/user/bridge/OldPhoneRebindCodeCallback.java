/*
 * Listener that completes one pending Flutter result when the SDK finishes an old-phone
 * rebind-code request. Success and failure both go through result.success. A failure carries the
 * SDK's error code and message in an error payload, so Flutter never gets a channel-level error
 * from it.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;

import io.flutter.plugin.common.MethodChannel;

class OldPhoneRebindCodeCallback implements OldPhoneRebindCodeListener {
    final OldPhoneRebindCodeHandler handler;

    final MethodChannel.Result result;

    OldPhoneRebindCodeCallback(OldPhoneRebindCodeHandler handler, MethodChannel.Result result) {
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
