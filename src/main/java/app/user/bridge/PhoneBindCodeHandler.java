/*
 * Forwards area_code and phone_num from a Flutter call to the SDK's bind-code request. It hands
 * the open result to PhoneBindCodeCallback, which sends the reply.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhoneBindCodeHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String phoneNum = call.argument("phone_num");
        NvwaUserSDK.getInstance().getPhoneBindCode(areaCode, phoneNum, new PhoneBindCodeCallback(this, result));
    }
}
