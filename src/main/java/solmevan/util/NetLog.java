/*
 * A gate in front of Android Log at the debug, error and warn levels, used by the utilities to
 * report problems such as a missing connectivity service.
 */
package solmevan.util;

import android.util.Log;

import solmevan.SolmeVanEvaluator;

/**
 * Messages are dropped until SolmeVanEvaluator reports initialized; all use
 * SolmeVanEvaluator.TAG.
 */
public class NetLog {
    public static void logDebug(String message) {
        // The check runs on every call, so nothing is buffered and replayed later.
        if (SolmeVanEvaluator.getInstance().isInitialized())
            Log.d(SolmeVanEvaluator.TAG, message);
    }
    public static void logError(String message) {
        if (SolmeVanEvaluator.getInstance().isInitialized())
            Log.e(SolmeVanEvaluator.TAG, message);
    }
    public static void logWarn(String message) {
        if (SolmeVanEvaluator.getInstance().isInitialized())
            Log.w(SolmeVanEvaluator.TAG, message);
    }
}
