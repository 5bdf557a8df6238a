/*
 * Static holder of the Application for the pickle code. The field is volatile, so the value set at
 * startup is seen by calls on other threads, and init accepts only an Application.
 */
package com.obronix.common.pickle;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * The application context of the pickle part; null until PickleComponent sets it.
 */
public class PickleContext {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    public static void init(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }
}
