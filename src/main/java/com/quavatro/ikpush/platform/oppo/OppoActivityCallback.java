/*
 * Lifecycle callback that sends the heytap notification-permission request on the first activity
 * resume and then unregisters itself, so later resumes do nothing. All other lifecycle hooks are
 * empty. It keeps the loader and a context, and casts that context to Application when
 * unregistering.
 */
package com.quavatro.ikpush.platform.oppo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.heytap.msp.push.HeytapPushManager;

/**
 * Asks heytap for the notification permission once the first activity shows, then removes itself.
 */
class OppoActivityCallback implements Application.ActivityLifecycleCallbacks {

    final OppoPushLoader loader;

    final Context context;

    OppoActivityCallback(OppoPushLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The cast needs context to be the Application this callback was registered on; any other
        // Context throws ClassCastException here, after the request has already gone out.
        HeytapPushManager.requestNotificationPermission();
        ((Application) context).unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
