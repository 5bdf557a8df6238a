/*
 * Starts AppFramework with "config.json" in attachBaseContext only when shouldInit approves the
 * base context. It then registers the push message listener in onCreate, which Android calls after
 * attachBaseContext.
 */
package com.wellara.webuy;

import android.content.Context;

import app.push2.PushManager;

import com.wellara.core.framework.AppFramework;

import io.flutter.app.FlutterApplication;

public class MainApplication extends FlutterApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (AppFramework.getInstance().shouldInit(base)) {
            AppFramework.getInstance().init(this, "config.json");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushManager.getInstance().registerMessageListener();
    }
}
