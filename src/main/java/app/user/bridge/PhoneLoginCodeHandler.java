package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhoneLoginCodeHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String phoneNum = call.argument("phone_num");
        // Same argument keys as the bind-code request; the reply is sent later by
        // PhoneLoginCodeCallback.
        NvwaUserSDK.getInstance().getPhoneLoginCode(areaCode, phoneNum, new PhoneLoginCodeCallback(this, result));
    }
}
