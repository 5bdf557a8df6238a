// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk), which no registry here serves: registering makes this install's reg id
// and hands the "register" result to the app's PushMessageReceiver (onReceiveRegisterResult), as
// Xiaomi does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        ArrayList<String> args = new ArrayList<>();
        long resultCode = 0;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            resultCode = -1;
            Logger.log("register failed", new IllegalArgumentException("app id or app key missing"));
        } else {
            SharedPreferences prefs = prefs(context);
            String regId = prefs.getString("reg_id", null);
            if (regId == null) {
                // Xiaomi's reg id comes from its push servers; this stub instead makes one from a
                // random UUID and keeps it in this app's shared preferences.
                regId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("reg_id", regId).apply();
            }
            args.add(regId);
            Logger.log("register ok", null);
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, resultCode)
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS, args));
    }

    /**
     * Null until registerPush has made the id.
     */
    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
    }
}
