/*
 * Two setters fill one volatile field. setApplication stores the Application itself, while init
 * reduces any Context to its application context, so an Activity passed there is never kept.
 */
package com.obronix.common.user;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * The application context of the user part: set by UserComponent, and again by the user SDK's init.
 */
public class AppContext {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    public static void setApplication(Application application) {
        context = application;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
