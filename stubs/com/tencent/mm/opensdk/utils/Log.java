// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: the SDK's log,
// sent to the app's ILog once one is set, else to logcat.
package com.tencent.mm.opensdk.utils;

public final class Log {

    private static volatile ILog impl;

    public static void setLogImpl(ILog log) {
        impl = log;
    }

    public static void i(String tag, String msg) {
        if (impl != null) {
            impl.i(tag, msg);
        } else {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (impl != null) {
            impl.e(tag, msg);
        } else {
            android.util.Log.e(tag, msg);
        }
    }
}
