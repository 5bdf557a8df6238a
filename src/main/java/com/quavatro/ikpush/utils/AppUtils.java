/*
 * Stateless static helpers for the push code: the notification switch, whether the current process
 * is the package's main one, the application's manifest meta-data, and starting a task on a fresh
 * thread. Each method reads only the Context it is given and keeps nothing between calls.
 */
package com.quavatro.ikpush.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

public final class AppUtils {

    private AppUtils() {
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True when this process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list both fall through to false, so the
        // answer is false whenever this process cannot be found.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matches on this pid, then compares names; e.g. process "com.example" is main for
                // package "com.example" while "com.example:push" is not.
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    /**
     * The application's meta-data, or null.
     */
    public static Bundle getMetaData(Context context) {
        try {
            // metaData is itself null when the manifest declares no meta-data, so callers get null
            // from both paths.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void runInNewThread(Runnable runnable) {
        // A new thread for every call, outside any pool; the caller does not wait for it.
        new Thread(runnable).start();
    }
}
