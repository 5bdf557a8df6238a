/*
 * Starts the native user SDK for a Flutter call and, when the anti-fraud SDK class can be loaded,
 * creates that SDK and hands its device id to AtomSdk. The reply is always a success payload, so
 * Flutter cannot tell whether the anti-fraud step ran.
 */
package app.user.bridge;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;
import com.quavatro.ingkee.atom.AtomSdk;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.profile.NvwaUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AntiFraudInitHandler implements UserMethodHandler {
    private Context context;
    private boolean firstRun = true;

    public AntiFraudInitHandler(Context context) {
        this.context = context;
    }

    private void initAntiFraud() {
        if (isSdkAvailable()) {
            SmAntiFraud.SmOption smOption = new SmAntiFraud.SmOption();
            smOption.setOrganization("YOUR_SHUMEI_ORGANIZATION");
            smOption.setAppId(LiveCommonStorage.getAppKey());
            // firstRun is true only for this handler's first pass through the availability check.
            // It is cleared after the id is handed over, so any later call sends false.
            smOption.setFirst(firstRun);
            SmAntiFraud.create(context, smOption);
            AtomSdk.Builder builder = AtomSdk.getInstance().newBuilder();
            // The device id is read only after create has run with the options above.
            builder.setSmid(SmAntiFraud.getDeviceId());
            builder.apply();
            firstRun = false;
        }
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        NvwaUserSDK.getInstance().init(context);
        initAntiFraud();
        result.success(FlutterResponse.success());
    }

    // The anti-fraud SDK is optional; only use it when it is on the classpath.
    private boolean isSdkAvailable() {
        Class<?> sdk;
        try {
            sdk = Class.forName("com.ishumei.smantifraud.SmAntiFraud");
        } catch (ClassNotFoundException e) {
            sdk = null;
        }
        return sdk != null;
    }
}
