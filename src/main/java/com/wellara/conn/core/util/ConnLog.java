/*
 * A thin static front for the logger. The logger is looked up on every call, so one configured
 * later takes effect at once.
 */
package com.wellara.conn.core.util;

import app.connection.ConnectionManager;

/**
 * Static log calls of the connection code, sent to the configured Logger (Logger.DEFAULT before
 * ConnectionManager has a config).
 */
public final class ConnLog {
    private ConnLog() {
    }

    private static Logger logger() {
        try {
            return ConnectionManager.getLogger();
        } catch (IllegalStateException e) {
            return Logger.DEFAULT;
        }
    }

    /**
     * Same as info; logError is the same as error.
     */
    public static void log(String tag, String msg) {
        logger().info(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        logger().error(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        logger().debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logger().info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logger().warn(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        logger().error(tag, msg, t);
    }
}
