/*
 * Static helpers that log through IKLog under one tag. Each passes the text as the argument of a
 * "%s" format, so the text itself is never read as a format.
 */
package com.wellara.core.network.utils;

import com.quavatro.ingkee.logger.IKLog;

/**
 * Log lines of the network library, under one tag.
 */
public final class NetworkLogger {
    private static final String TAG = "IKNetwork";

    private NetworkLogger() {
    }

    public static void d(String msg) {
        IKLog.d(TAG, "%s", msg);
    }

    public static void i(String msg) {
        IKLog.i(TAG, "%s", msg);
    }

    public static void e(String msg) {
        IKLog.e(TAG, "%s", msg);
    }
}
