/*
 * Static dispatch points for the LifecycleCallback stages. Every dispatch method has an empty body
 * and ignores its arguments.
 */
package app.lifecycle;

import android.app.Application;
import android.content.Context;

public final class AppLifecycles {

    public static void dispatchBeforeAppCreate(LifecycleCallback cb) {}

    public static void dispatchAttachBaseContext(LifecycleCallback cb, Context base) {}

    public static void dispatchAfterAppCreate(LifecycleCallback cb, Application app) {}

    public static void dispatchStop(LifecycleCallback cb) {}

    public static void dispatchRelease(LifecycleCallback cb) {}

    /**
     * Returns 0 for any callback without reading cb.getPriority().
     */
    public static short priorityOf(LifecycleCallback cb) {
        return 0;
    }
}
