/*
 * Keeps one process-wide Context in a volatile static field so the network helpers can reach it
 * without being passed one; it stays null until setContext runs.
 */
package com.obronix.common.network;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 保存全局Context
 */
public class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }
}
