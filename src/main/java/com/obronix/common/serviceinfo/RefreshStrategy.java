/*
 * Triggers ServiceInfoManager.refresh once at app start and then every 10 minutes on the
 * computation executor, and again directly on the caller's thread after login or logout.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

public class RefreshStrategy {
    private final ServiceInfoManager serviceInfoManager;

    public RefreshStrategy(ServiceInfoManager serviceInfoManager) {
        this.serviceInfoManager = serviceInfoManager;
    }

    public void initOnAppStart() {
        RxExecutors.Computation.schedulePeriodically(() -> serviceInfoManager.refresh(), 0, 10, TimeUnit.MINUTES);
    }

    void onLogin() {
        serviceInfoManager.refresh();
    }


    void onLogout() {
        serviceInfoManager.refresh();
    }
}
