/*
 * Reads area_code, original_phone and code from the call and hands them to phoneReBindOldCheck. A
 * missing key yields null and is passed through without a check.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class OldPhoneRebindHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String phone = call.argument("original_phone");
        String code = call.argument("code");
        NvwaUserSDK.getInstance().phoneReBindOldCheck(areaCode, phone, code, new OldPhoneRebindCallback(this, result));
    }

}
