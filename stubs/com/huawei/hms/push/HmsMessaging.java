// Stand-in for Huawei HMS push (com.huawei.hms.push), which no registry here serves: turning on push makes this install's
// token and hands it to the app's HmsMessageService (onNewToken), as HMS does.
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enable) {
        // Passing false only returns here, whereas HMS uses it to stop requesting tokens
        // automatically.
        if (!enable) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("hms_push_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        // The token goes to each service of the app that takes HMS messaging events.
        Intent query = new Intent(HmsMessageService.ACTION).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            Intent intent = new Intent(HmsMessageService.ACTION)
                    .setClassName(context.getPackageName(), info.serviceInfo.name)
                    .putExtra(HmsMessageService.EXTRA_TOKEN, token);
            context.startService(intent);
        }
    }
}
