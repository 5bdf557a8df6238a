/*
 * A single process-wide holder for the components' lifecycle callbacks and their application.
 * setCallbacks replaces the whole list. getCallbacks hands out that same list rather than a copy.
 * dispatchEvent walks the list in order and passes events only to the callbacks that are
 * NvwaSdkComponent instances.
 */
package com.wellara.core.framework;

import android.app.Activity;
import android.app.Application;

import app.lifecycle.LifecycleCallback;

import com.obronix.common.core.framework.NvwaSdkComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the components' callbacks, in priority order, and the application they were created for.
 */
public final class LifecycleRegistry {

    private static final LifecycleRegistry INSTANCE = new LifecycleRegistry();

    private final List<LifecycleCallback> callbacks = new ArrayList<>();
    private Application application;

    public static LifecycleRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * No startup listener is set in this app, so no timings are reported.
     */
    public StartupListener getStartupListener() {
        return null;
    }

    public void attachApplication(Application application) {
        this.application = application;
    }

    public List<LifecycleCallback> getCallbacks() {
        return callbacks;
    }

    /**
     * Clearing before adding means a repeated call leaves only the new entries, in the order of
     * the list passed in.
     */
    void setCallbacks(List<LifecycleCallback> list) {
        callbacks.clear();
        callbacks.addAll(list);
    }

    /**
     * Hands an app event ("afterLogin", "afterLogout") to every SDK component.
     */
    public void dispatchEvent(String event, Object... data) {
        // Runs on the caller's thread. Callbacks of other types are skipped, and each component
        // receives the same event name and argument array.
        for (LifecycleCallback callback : callbacks) {
            if (callback instanceof NvwaSdkComponent) {
                ((NvwaSdkComponent) callback).onEvent(event, data);
            }
        }
    }

    /**
     * Nothing in the app follows the resumed activity, so pause and resume are only received.
     */
    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }
}
