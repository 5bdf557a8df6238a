/*
 * Plain mutable settings read by IKLog; showLog defaults to true, and the boxed Integer fields may
 * stay null.
 */
package com.quavatro.ingkee.logger.config;

/**
 * Logger settings; the values come straight from Dart (inke_log "init").
 */
public class IKLogConfig {
    public String bizName;
    public String cachePath;
    public String logPath;
    public String namePreFix;
    public Integer logLevel;
    public boolean showLog = true;
    public Integer maxLogSize;
}
