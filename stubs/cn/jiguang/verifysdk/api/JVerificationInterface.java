// Stand-in for JiGuang JVerify (cn.jiguang.verifysdk), which no registry here serves: the one-tap sign-in setup and
// pre-login. Pre-login reads the SIM's number and operator and answers 7000 with the masked number, or
// 7001 when the SDK is not set up or the device shows no number.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class JVerificationInterface {

    private static volatile boolean initialized;

    public static void init(Context context, RequestCallback<String> callback) {
        initialized = true;
        callback.onResult(8000, "init success");
    }

    /**
     * The timeout is ignored in this stub; JVerify uses it to limit how long the pre-login may
     * take.
     */
    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (!initialized) {
            listener.onResult(7001, "not initialized", null, null);
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm == null ? null : tm.getLine1Number();
        if (TextUtils.isEmpty(number) || number.length() < 7) {
            listener.onResult(7001, "no phone number", null, null);
            return;
        }
        String masked = number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        listener.onResult(7000, "pre login success", tm.getSimOperatorName(), masked);
    }
}
