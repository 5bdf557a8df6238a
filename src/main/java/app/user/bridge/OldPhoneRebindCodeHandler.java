/*
 * Passes the area code and original number from a Flutter call to the user SDK's old-phone
 * rebind-code request. The Flutter result stays open until OldPhoneRebindCodeCallback answers it.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class OldPhoneRebindCodeHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String originalPhone = call.argument("original_phone");
        NvwaUserSDK.getInstance().getOldPhoneReBindCode(areaCode, originalPhone, new OldPhoneRebindCodeCallback(this, result));
    }
}
