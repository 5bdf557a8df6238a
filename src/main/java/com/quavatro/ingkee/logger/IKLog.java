/*
 * Static logger: each call formats its message once, prints it to logcat when showLog allows, and
 * appends it to one file once init has run and the level passes logLevel. Before init there is no
 * config, so messages reach logcat only. init and write share the class lock, so file lines from
 * several threads do not interleave and logFile never changes during a write.
 */
package com.quavatro.ingkee.logger;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.logger.config.IKLogConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志门面：输出到 logcat，init 之后同时按级别写入 logPath 下的日志文件（日志上传时打包）
 */
public final class IKLog {

    private static final String TAG = "IKLog";

    private static volatile IKLogConfig config;
    private static File logFile;

    /**
     * listener is not used by this logger; callers pass null.
     */
    public static synchronized void init(Application app, IKLogConfig logConfig, Object listener) {
        // An empty logPath defaults to the app's files dir plus "log". The chosen path is written
        // back into the config, so getLoggerConfig reports the path actually used.
        if (TextUtils.isEmpty(logConfig.logPath)) {
            logConfig.logPath = new File(app.getFilesDir(), "log").getPath();
        }
        File dir = new File(logConfig.logPath);
        dir.mkdirs();
        // The file name takes namePreFix, else bizName, else "log"; e.g. bizName "live" with no
        // prefix gives live.log.
        String prefix = !TextUtils.isEmpty(logConfig.namePreFix) ? logConfig.namePreFix
                : !TextUtils.isEmpty(logConfig.bizName) ? logConfig.bizName : "log";
        logFile = new File(dir, prefix + ".log");
        // config is published last, after logFile; until then log() skips the file entirely.
        config = logConfig;
    }

    public static IKLogConfig getLoggerConfig() {
        return config;
    }

    public static void v(String msg, Object... args) {
        log(Log.VERBOSE, TAG, msg, args);
    }

    public static void v(String tag, String msg, Object... args) {
        log(Log.VERBOSE, tag, msg, args);
    }

    public static void d(String msg, Object... args) {
        log(Log.DEBUG, TAG, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void i(String msg, Object... args) {
        log(Log.INFO, TAG, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void w(String msg, Object... args) {
        log(Log.WARN, TAG, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void e(String msg, Object... args) {
        log(Log.ERROR, TAG, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    public static void e(Throwable t, String msg, Object... args) {
        log(Log.ERROR, TAG, msg + "\n" + Log.getStackTraceString(t), args);
    }

    private static void log(int level, String tag, String msg, Object... args) {
        // String.format runs only when args are given, so a message containing % with no args is
        // printed as is; a null msg becomes "null".
        String text = args == null || args.length == 0 ? String.valueOf(msg) : String.format(Locale.US, msg, args);
        IKLogConfig c = config;
        if (c == null || c.showLog) {
            Log.println(level, tag, text);
        }
        // A null logLevel writes every level; otherwise, e.g., logLevel 5 (Log.WARN) writes only
        // warnings and errors.
        if (c != null && (c.logLevel == null || level >= c.logLevel)) {
            write(level, tag, text);
        }
    }

    private static synchronized void write(int level, String tag, String text) {
        if (logFile == null) {
            return;
        }
        // The file is opened in append mode for every line and closed by try-with-resources, so
        // nothing stays open between calls.
        try (Writer out = new FileWriter(logFile, true)) {
            // The level letter is indexed from Log.VERBOSE (2): DEBUG (3) gives 'D', ERROR (6)
            // gives 'E'.
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + "VDIWE".charAt(Math.max(0, level - Log.VERBOSE)) + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file not written", e);
        }
    }
}
