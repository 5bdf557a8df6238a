/*
 * Relays the result of NvwaUserSDK.checkSession. onNewData forwards the response model's data
 * field in a success envelope, and onError forwards the SDK's code and message in an error
 * envelope.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;

import io.flutter.plugin.common.MethodChannel;

class SessionCheckCallback implements SessionCheckListener {

    final SessionCheckHandler owner;
    final MethodChannel.Result result;

    SessionCheckCallback(SessionCheckHandler ownerHandler, MethodChannel.Result result) {
        this.owner = ownerHandler;
        this.result = result;
    }

    @Override
    public void onNewData(SessionCheckRespondModel sessionCheckRespondModel) {
        // Only the data field of the response model is sent, so Dart sees that field as the
        // payload and not the model's other fields.
        result.success(FlutterResponse.success(sessionCheckRespondModel.data));
    }

    @Override
    public void onError(NvwaError nvwaError) {
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }
}
