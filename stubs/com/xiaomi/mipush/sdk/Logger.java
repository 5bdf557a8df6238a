// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk), which no registry here serves: the SDK's log, sent to the app's
// LoggerInterface once one is set.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static volatile LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content, Throwable throwable) {
        LoggerInterface l = logger;
        if (l == null) {
            return;
        }
        if (throwable == null) {
            l.log(content);
        } else {
            l.log(content, throwable);
        }
    }
}
