/*
 * Reads the area code, new number, sequence id and force flag from a Flutter call and asks the
 * user SDK for a rebind code. NewPhoneRebindCodeCallback sends the reply later.
 */
package app.user.bridge;

import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NewPhoneRebindCodeHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String newPhone = call.argument("new_phone");
        String seqId = call.argument("seq_id");
        Boolean force = call.argument("force");
        // The SDK takes an int here: a missing force argument and false both give 0, and true
        // gives 1.
        int forceInt = force == null ? 0 : (force ? 1 : 0);
        NvwaUserSDK.getInstance().getNewPhoneReBindCode(areaCode, newPhone, forceInt, seqId, new NewPhoneRebindCodeCallback(this, result));
    }
}
