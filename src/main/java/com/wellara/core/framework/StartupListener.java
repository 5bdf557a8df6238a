/*
 * Receives startup progress events; AppInitInstrumentation passes each cost as the milliseconds
 * one LifecycleCallback took.
 */
package com.wellara.core.framework;

import app.lifecycle.LifecycleCallback;

public interface StartupListener {

    void onStartupBegin();
    void onBeforeAppCreate(LifecycleCallback callback, long cost);
    void onModuleCost(LifecycleCallback callback, long cost);
    void onAfterAppCreate(LifecycleCallback callback, long cost);
    void onStartupFinished();

}
