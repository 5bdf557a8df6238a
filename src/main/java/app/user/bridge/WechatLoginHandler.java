/*
 * Serves 'loginWithWechat' by passing the 'code' argument to loginByWeChat. WechatLoginCallback
 * replies when the SDK finishes.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class WechatLoginHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String code = call.argument("code");
        NvwaUserSDK.getInstance().loginByWeChat(code, new WechatLoginCallback(this, result));
    }
}
