/*
 * Singleton that registers one lifecycle callback on the Application and turns resume and pause
 * into page events; the remote switch is fetched off the main thread. initAutoTrack must run
 * first, because track sends nothing until config is set. config and enabled are volatile because
 * the pool thread writes enabled while the lifecycle callbacks read both on the main thread.
 */
package com.quavatro.ingkee.autotrack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.HttpClientHolder;
import com.quavatro.ingkee.tracker.Trackers;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Page events of the app's activities, sent through Trackers: "<biz>page_enter" when an activity
 * resumes and "<biz>page_leave" (with the time shown) when it pauses. When a configUrl is given,
 * its {"enable": false} turns the events off.
 */
public class AutoTrackManager {
    private static final String TAG = "AutoTrack";
    private static final AutoTrackManager INSTANCE = new AutoTrackManager();

    private volatile AutoTrackConfig config;
    /**
     * Starts true, so events flow before the remote config answers, when it fails, and when no
     * configUrl is given; later inits keep whatever value was last loaded.
     */
    private volatile boolean enabled = true;
    private Application registered;
    private long resumedAt;

    private AutoTrackManager() {
    }

    public static AutoTrackManager getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so two concurrent inits cannot both register callbacks; each call replaces
     * config, and refetches the switch only when configUrl is non-empty.
     */
    public synchronized void initAutoTrack(Application application, AutoTrackConfig config) {
        this.config = config;
        if (!TextUtils.isEmpty(config.configUrl)) {
            ThreadPools.executor.get().execute(() -> loadConfig(config));
        }
        // Callbacks are registered once per Application instance; re-init with the same one only
        // swaps config.
        if (registered != application) {
            registered = application;
            application.registerActivityLifecycleCallbacks(new PageCallbacks());
        }
    }

    private void loadConfig(AutoTrackConfig cfg) {
        HashMap<String, String> query = new HashMap<>();
        query.put("appid", cfg.appid);
        query.put("app_token", cfg.appToken);
        query.put("user_token", cfg.userToken);
        // The app's id and tokens travel as query parameters that Trackers.makeUrl appends to the
        // config address.
        Request request = new Request.Builder().url(Trackers.getInstance().makeUrl(cfg.configUrl, query)).build();
        // try-with-resources closes the response on every path, including a parse failure.
        try (Response response = HttpClientHolder.getClient().newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // A body without an enable key leaves the events on; a non-2xx reply or a null
                // body leaves enabled unchanged.
                enabled = new JSONObject(response.body().string()).optBoolean("enable", true);
            }
        } catch (Exception e) {
            // Network, I/O and JSON errors are only logged, so enabled keeps its previous value.
            IKLog.w(TAG, "config not loaded: " + e);
        }
    }

    private void track(Activity activity, String name, Long duration) {
        // Reads config once, so the whole event uses one consistent set even if initAutoTrack
        // swaps it meanwhile.
        AutoTrackConfig cfg = config;
        if (cfg == null || !enabled) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("appid", cfg.appid);
        data.put("page", activity.getClass().getName());
        if (duration != null) {
            data.put("duration", duration);
        }
        // Example: biz "shop_" gives "shop_page_enter"; a null biz gives plain "page_enter".
        String prefix = cfg.biz == null ? "" : cfg.biz;
        Trackers.getInstance().sendTrackData(data, prefix + name, "auto", false);
        if (cfg.debuggable) {
            IKLog.d(TAG, prefix + name + " " + data);
        }
    }

    private class PageCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // One timestamp is shared by all activities; the framework pauses the outgoing
            // activity before resuming the next one, so each leave pairs with the latest enter.
            resumedAt = SystemClock.elapsedRealtime();
            track(activity, "page_enter", null);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Example: resumed at elapsedRealtime 10000 and paused at 12500 gives a duration of
            // 2500 ms; elapsedRealtime keeps counting through deep sleep and ignores wall-clock
            // changes.
            track(activity, "page_leave", SystemClock.elapsedRealtime() - resumedAt);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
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
}
