/*
 * Serves 'requestWechatAuth' by calling loginByWeChatClient with a WechatBindClientCallback that
 * holds this call's result.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class WechatLoginClientHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        NvwaUserSDK.getInstance().loginByWeChatClient(new WechatBindClientCallback(this, result));
    }
}
