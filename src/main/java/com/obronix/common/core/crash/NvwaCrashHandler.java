/*
 * Installs itself as the process-wide default uncaught-exception handler. It logs each crash, then
 * passes it to the handler it replaced, so the usual crash behaviour still follows.
 */
package com.obronix.common.core.crash;

import android.content.Context;

import com.quavatro.ingkee.logger.IKLog;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class NvwaCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final NvwaCrashHandler INSTANCE = new NvwaCrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private NvwaCrashHandler() {
    }

    public static NvwaCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Guards against a repeat init: otherwise mDefaultHandler would become this handler, and
        // uncaughtException would call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        IKLog.e(ex, "uncaught exception in thread " + thread.getName());
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
