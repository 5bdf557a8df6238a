/*
 * Reports the outcome of bindByWechat. onSuccess sends an empty success envelope, and onError
 * sends the SDK's code and message, all on the result from WechatBindHandler.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.WechatBindListener;

import io.flutter.plugin.common.MethodChannel;

class WechatBindCallback implements WechatBindListener {

    final WechatBindHandler owner;
    final MethodChannel.Result result;

    WechatBindCallback(WechatBindHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onError(NvwaError nvwaError) {
        // Sent with success() so Dart always receives a FlutterResponse envelope from this
        // callback.
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }

    @Override
    public void onSuccess() {
        result.success(FlutterResponse.success());
    }
}
