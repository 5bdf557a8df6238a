package com.quavatro.ikpush.platform.mi;

import android.util.Log;

import push.logging.common.utils.logger.LogCallback;

/**
 * Sends SDK log lines to logcat at debug level under the tag "MiPushLoader".
 */
class MiPushLogger implements LogCallback {

    final MiPushLoader loader;

    MiPushLogger(MiPushLoader loader) {
        this.loader = loader;
    }

    @Override
    public void logWithThrowable(String content, Throwable throwable) {
        Log.d("MiPushLoader", content, throwable);
    }

    @Override
    public void log(String content) {
        Log.d("MiPushLoader", content);
    }
}
