/*
 * Forwards Activity lifecycle events to the callbacks held by LifecycleRegistry. It keeps its
 * state in two fields of the owning AppInitInstrumentation. The first onActivityCreated calls
 * onStart on every callback, and later creations do nothing. activeActivityCount tracks started
 * minus stopped activities. onStop is sent when a start arrives at zero or below, and onRelease is
 * sent when a stop brings the count to zero or below. Pause and resume go straight to the
 * registry.
 */
package com.wellara.core.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.lifecycle.LifecycleCallback;

import java.util.List;

/**
 * 将 Activity 生命周期事件分发给已注册的回调，在 Application 创建完成后注册
 */
class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    /**
     * Owner of the shared counter and flag; this dispatcher reads and writes them there.
     */
    final AppInitInstrumentation instrumentation;

    ActivityLifecycleDispatcher(AppInitInstrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!instrumentation.activityCreateDispatched) {
            // The flag is set before the null check, so the first creation is consumed even when
            // the registry has no callback list, and onStart is never sent afterwards.
            instrumentation.activityCreateDispatched = true;
            List<LifecycleCallback> callbacks = LifecycleRegistry.getInstance().getCallbacks();
            if (callbacks == null) {
                return;
            }
            //【回调】首个 Activity 创建
            for (LifecycleCallback callback : callbacks) {
                callback.onStart();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LifecycleRegistry.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LifecycleRegistry.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before the increment. When one activity opens another, Android starts the new
        // one before stopping the old one, so the count goes from 1 to 2 and nothing fires.
        if (instrumentation.activeActivityCount <= 0) {
            List<LifecycleCallback> callbacks = LifecycleRegistry.getInstance().getCallbacks();
            //【转前台】
            if (callbacks != null) {
                for (LifecycleCallback callback : callbacks) {
                    callback.onStop();
                }
            }
        }
        instrumentation.activeActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decrement first: stopping the last started activity takes the count from 1 to 0 and
        // triggers onRelease; the count is not clamped, so the <= 0 tests also cover negative
        // values.
        instrumentation.activeActivityCount--;
        if (instrumentation.activeActivityCount <= 0) {
            List<LifecycleCallback> callbacks = LifecycleRegistry.getInstance().getCallbacks();
            if (callbacks == null) {
                return;
            }
            //【转后台】
            for (LifecycleCallback callback : callbacks) {
                callback.onRelease();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
