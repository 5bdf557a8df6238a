/*
 * Listener that WechatLoginClientHandler passes to loginByWeChatClient. It keeps that handler's
 * channel result and uses it to report SDK errors.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.WechatBindClientListener;

import io.flutter.plugin.common.MethodChannel;

class WechatBindClientCallback implements WechatBindClientListener {

    final WechatLoginClientHandler owner;
    final MethodChannel.Result result;

    WechatBindClientCallback(WechatLoginClientHandler owner, MethodChannel.Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onError(NvwaError nvwaError) {
        // The error's code and message are wrapped in a FlutterResponse.error and sent as a
        // successful channel reply.
        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
    }
}
