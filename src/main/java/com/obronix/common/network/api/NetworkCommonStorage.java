/*
 * Persists the app key in a private SharedPreferences file, with writes applied asynchronously.
 */
package com.obronix.common.network.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.obronix.common.network.AppContextHolder;

/**
 * 保存Network相关的数据
 */
public class NetworkCommonStorage {
    private static final String PREF_APP_KEY = "app_key";
    /**
     * The preferences are opened when the class loads, so AppContextHolder must already hold a
     * Context by then.
     */
    private static SharedPreferences sp = AppContextHolder.getContext()
            .getSharedPreferences("nvwa_network_common", Context.MODE_PRIVATE);

    public static String getAppKey() {
        // Returns an empty string until a key has been stored.
        return sp.getString(PREF_APP_KEY, "");
    }

    public static void setAppKey(String appKey) {
        sp.edit().putString(PREF_APP_KEY, appKey).apply();
    }
}
