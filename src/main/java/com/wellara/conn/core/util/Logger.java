/*
 * A logging interface with four levels; DEFAULT sends each call to the matching android.util.Log
 * method, with the tag unchanged.
 */
package com.wellara.conn.core.util;

import android.util.Log;

/**
 * Where the connection writes its log; ConnectionConfig.logger picks it.
 */
public interface Logger {
    Logger DEFAULT = new Logger() {
        @Override
        public void error(String TAG, String msg, Throwable t) {
            Log.e(TAG, msg, t);
        }

        @Override
        public void debug(String TAG, String msg) {
            Log.d(TAG, msg);
        }

        @Override
        public void warn(String TAG, String msg) {
            Log.w(TAG, msg);
        }

        @Override
        public void info(String TAG, String msg) {
            Log.i(TAG, msg);
        }
    };

    void error(String TAG, String msg, Throwable t);

    void debug(String TAG, String msg);

    void warn(String TAG, String msg);

    void info(String TAG, String msg);
}
