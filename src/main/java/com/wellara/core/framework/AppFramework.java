/*
 * init reads a JSON asset that names LifecycleCallback classes and creates each one with its
 * no-argument constructor. It sorts them by priority, gives them to LifecycleRegistry and calls
 * attachBaseContext on each. Last, it swaps the process's Instrumentation for an
 * AppInitInstrumentation built from the old one and the app. shouldInit decides whether init runs
 * in the current process, and debug mode follows the app's debuggable flag.
 */
package com.wellara.core.framework;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.lifecycle.LifecycleCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用启动框架：从 assets 配置读取组件列表，按优先级排序并注册，
 * 再用 AppInitInstrumentation 接管 Application.onCreate 前后的回调
 */
public final class AppFramework {

    private static final String TAG = "AppFramework";
    private static final AppFramework INSTANCE = new AppFramework();

    public static AppFramework getInstance() {
        return INSTANCE;
    }

    /**
     * Only the main process (named as the package) starts the components.
     */
    public boolean shouldInit(Context base) {
        String process = Application.getProcessName();
        // A null process name counts as the main process, so components still start when the name
        // cannot be read.
        return process == null || process.equals(base.getPackageName());
    }

    /**
     * asset is a JSON object whose "components" array names LifecycleCallback classes.
     */
    public void init(Application app, String asset) {
        ComponentFramework.getInstance().setDebug(
                (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        List<LifecycleCallback> callbacks = new ArrayList<>();
        try (InputStream in = app.getAssets().open(asset)) {
            JSONArray names = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("components");
            for (int i = 0; i < names.length(); i++) {
                try {
                    // A class that cannot be found or built is logged and skipped; the other
                    // components still start.
                    callbacks.add((LifecycleCallback) Class.forName(names.getString(i))
                            .getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException | LinkageError e) {
                    Log.e(TAG, "component not created: " + names.getString(i), e);
                }
            }
        } catch (Exception e) {
            // If the config cannot be read or parsed, the components created so far are kept
            // (possibly none) and init goes on.
            Log.e(TAG, "config not read: " + asset, e);
        }
        // Higher priority first.
        callbacks.sort((a, b) -> Short.compare(b.getPriority(), a.getPriority()));
        // The sort above is stable, so components with equal priority keep their config order. The
        // registry gets the list before any attachBaseContext call.
        LifecycleRegistry.getInstance().setCallbacks(callbacks);
        for (LifecycleCallback callback : callbacks) {
            // Called in priority order, with the base context.
            callback.attachBaseContext(app.getBaseContext());
        }
        // Installed last, after every component has been attached.
        installInstrumentation(app);
    }

    private static void installInstrumentation(Application app) {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Field field = activityThread.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            // The existing Instrumentation is passed to the replacement rather than discarded.
            Instrumentation base = (Instrumentation) field.get(thread);
            field.set(thread, new AppInitInstrumentation(base, app));
        } catch (ReflectiveOperationException e) {
            // If the swap fails, this log is all that happens; the components stay registered and
            // attached.
            Log.e(TAG, "instrumentation not installed", e);
        }
    }
}
