/*
 * Sends the area code, number and code from a Flutter call to the SDK's phone login.
 * PhoneLoginCallback later answers with either the profile map or an error payload.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhoneLoginHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String phoneNum = call.argument("phone_num");
        String code = call.argument("code");
        NvwaUserSDK.getInstance().loginByPhone(areaCode, phoneNum, code, new PhoneLoginCallback(this, result));
    }
}
