/*
 * Reads area_code, new_phone and code from the call and passes them unchanged to
 * phoneReBindNewCheck. An absent argument arrives as null, because MethodCall.argument returns
 * null for a missing key, and it is not checked here.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NewPhoneRebindHandler implements UserMethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String newPhone = call.argument("new_phone");
        String code = call.argument("code");
        NvwaUserSDK.getInstance().phoneReBindNewCheck(areaCode, newPhone, code, new NewPhoneRebindCallback(this, result));
    }

}
