/*
 * Reads area_code, phone_num and code from the 'phoneBind' call and passes them to
 * NvwaUserSDK.phoneBind. PhoneBindCallback replies once the SDK finishes.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhoneBindHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String phoneNum = call.argument("phone_num");
        String code = call.argument("code");

        NvwaUserSDK.getInstance().phoneBind(areaCode, phoneNum, code, new PhoneBindCallback(this, result));
    }

}
