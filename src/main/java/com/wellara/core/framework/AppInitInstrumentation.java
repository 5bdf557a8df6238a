/*
 * Wraps the platform Instrumentation so that registered lifecycle callbacks run around
 * Application.onCreate, with each callback's run time reported to an optional StartupListener.
 * callApplicationOnCreate attaches the application to LifecycleRegistry and calls beforeAppCreate
 * on each callback. It then delegates to the wrapped instrumentation and calls afterAppCreate.
 * Finally it registers an ActivityLifecycleDispatcher that shares this object's two
 * package-private fields.
 */
package com.wellara.core.framework;

import android.app.Application;
import android.app.Instrumentation;

import app.lifecycle.LifecycleCallback;

import java.util.List;

public class AppInitInstrumentation extends Instrumentation {

    private Instrumentation baseInstrumentation;
    private Application application;
    private StartupListener listener;


    /**
     * Read and written only by ActivityLifecycleDispatcher: started minus stopped activities, and
     * whether the first creation was handled.
     */
    int activeActivityCount = 0;
    boolean activityCreateDispatched = false;

    public AppInitInstrumentation(Instrumentation baseInstrumentation, Application application) {
        this.baseInstrumentation = baseInstrumentation;
        this.application = application;
    }

    @Override
    public void callApplicationOnCreate(final Application app) {
        //缓存当前的 StartupListener
        listener = LifecycleRegistry.getInstance().getStartupListener();
        // The constructor's application, not the app argument, is attached and handed to
        // callbacks; only the base call receives app.
        LifecycleRegistry.getInstance().attachApplication(application);
        List<LifecycleCallback> callbacks = LifecycleRegistry.getInstance().getCallbacks();
        if (callbacks != null && callbacks.size() > 0) {
            //【回调】ApplicationOnCreate 之前
            for (LifecycleCallback callback : callbacks) {
                // Wall-clock milliseconds around one callback, e.g. start 1000 and end 1012
                // reports 12.
                long start = System.currentTimeMillis();
                callback.beforeAppCreate(application);
                if (listener != null) {
                    listener.onBeforeAppCreate(callback, System.currentTimeMillis() - start);
                }
            }
        }
        //正式调用 Application 的 oncreate
        this.baseInstrumentation.callApplicationOnCreate(app);

        if (callbacks != null && callbacks.size() > 0) {
            //【回调】ApplicationOnCreate 之后
            for (LifecycleCallback callback : callbacks) {
                long start = System.currentTimeMillis();
                callback.afterAppCreate(application);
                if (listener != null) {
                    listener.onAfterAppCreate(callback, System.currentTimeMillis() - start);
                }
            }
            // Registered only when at least one callback exists, so with a null or empty list no
            // activity events are tracked.
            registerLifecycleCallbacks();
        }

        //通知启动完成
        if (listener != null) {
            listener.onStartupFinished();
        }
    }

    private void registerLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher(this));
    }

}
