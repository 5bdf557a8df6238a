/*
 * Serves 'getBindPhone' synchronously. It reads the stored phone from NvwaUserSDK and replies at
 * once with a one-entry map under the key bind_phone.
 */
package app.user.bridge;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PhoneBindStatusHandler implements UserMethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String phone = NvwaUserSDK.getInstance().getPhone();
        Map<String, Object> data = new HashMap<>();
        // HashMap accepts a null value, so when getPhone returns null the reply still has the
        // bind_phone key with a null value.
        data.put("bind_phone", phone);
        result.success(FlutterResponse.success(data));
    }
}
