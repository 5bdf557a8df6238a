/*
 * Adapter for LifecycleCallback. Subclasses override only the application, attach and
 * start/stop/release hooks they need, plus onEvent for the named events that the registry
 * dispatches, each with optional varargs data.
 */
package com.obronix.common.core.framework;

import android.app.Application;
import android.content.Context;

import app.lifecycle.LifecycleCallback;

/**
 * Base of the SDK components: every hook does nothing until a component overrides it.
 */
public abstract class NvwaSdkComponent implements LifecycleCallback {

    @Override
    public void beforeAppCreate(Application app) {
    }

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void afterAppCreate(Application app) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onStart() {
    }

    /**
     * An app event handed on by LifecycleRegistry.dispatchEvent.
     */
    public void onEvent(String event, Object... data) {
    }
}
