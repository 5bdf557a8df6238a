// Stand-in for the Shumei device-id SDK (com.ishumei.smantifraud), which no registry here serves: a device
// id made once per install and kept in the app's preferences, so it is stable across starts.
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SmAntiFraud {

    private static volatile String deviceId = "";

    /**
     * These options are stored but never read by create, unlike Shumei's SDK.
     */
    public static class SmOption {
        private String organization;
        private String appId;
        private boolean first;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }
    }

    public static void create(Context context, SmOption option) {
        SharedPreferences prefs = context.getSharedPreferences("smantifraud_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }

    /**
     * Empty until create has run.
     */
    public static String getDeviceId() {
        return deviceId;
    }
}
