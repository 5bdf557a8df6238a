/*
 * Adapts the Xiaomi SDK logger interface to Android Log.d, writing every SDK message under the tag
 * MiPushLoader, with the throwable's stack trace when one is given.
 */
package com.quavatro.ikpush.platform.mi;

import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

class MiPushLogger implements LoggerInterface {

    final MiPushLoader loader;

    MiPushLogger(MiPushLoader loader) {
        this.loader = loader;
    }

    @Override
    public void log(String content, Throwable throwable) {
        Log.d("MiPushLoader", content, throwable);
    }

    @Override
    public void log(String content) {
        Log.d("MiPushLoader", content);
    }
}
