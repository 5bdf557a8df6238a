/*
 * Counts started activities so that IP polling runs only while the app has at least one started
 * activity.
 */
package app.connection.facade.refresh;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Description: 注册声明周期回调，用于启动、终止定时刷新ip机制
 */
class RefreshLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int activityCount;
    final IpRefresher refresher;
    final String host;
    final long sessionId;

    RefreshLifecycleCallbacks(IpRefresher refresher, String host, long sessionId) {
        this.refresher = refresher;
        this.host = host;
        this.sessionId = sessionId;
        this.activityCount = 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Restarts polling when the count rises from zero or when polling was switched off. The
        // handler is cleared first, and the first fetch comes after 1 second.
        if (activityCount <= 0 || !refresher.registered) {
            refresher.registered = true;
            refresher.handler.removeCallbacksAndMessages(null);
            refresher.handler.postDelayed(() -> refresher.fetchIpList(host, sessionId), 1000L);
        }
        activityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the count reaches zero, pending fetches are dropped and registered is cleared. A
        // response still in flight then schedules a fetch that returns at once at fetchIpList's
        // check.
        activityCount--;
        if (activityCount <= 0) {
            refresher.handler.removeCallbacksAndMessages(null);
            refresher.registered = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
