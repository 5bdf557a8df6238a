/*
 * Static slot for the Application used by the service info code. The field is volatile, so a value
 * set at startup is visible on every thread, and the setter accepts only an Application.
 */
package com.obronix.common.serviceinfo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * The application context of the service info part; null until ServiceInfoComponent sets it.
 */
public class ServiceInfoContext {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Application application) {
        appContext = application;
    }
}
