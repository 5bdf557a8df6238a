// Stand-in for Oppo heytap push (com.heytap.msp.push), which no registry here serves: registering makes this install's
// register id and hands it to the app's callback (onRegister), as heytap does.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static volatile Context context;

    public static void init(Context ctx, boolean debug) {
        // The debug flag is ignored here, whereas heytap uses it to turn on its own logging.
        context = ctx.getApplicationContext();
    }

    /**
     * True once init has run.
     */
    public static boolean isSupportPush() {
        // Heytap instead answers whether the phone's system supports its push service.
        return context != null;
    }

    public static void register(Context ctx, String appKey, String appSecret, ICallBackResultService callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, null);
            return;
        }
        SharedPreferences prefs = prefs(ctx);
        String id = prefs.getString("register_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("register_id", id).apply();
        }
        callback.onRegister(0, id);
    }

    /**
     * On a device the system shows its notification permission dialog; nothing to show here.
     */
    public static void requestNotificationPermission() {
    }

    /**
     * Null until register has made the id.
     */
    public static String getRegisterID() {
        return context == null ? null : prefs(context).getString("register_id", null);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("heytap_push_standin", Context.MODE_PRIVATE);
    }
}
