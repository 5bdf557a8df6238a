/*
 * Wires the service-info module into startup: beforeAppCreate registers one eagerly created
 * ServiceInfoServiceImpl, stores the Application in ServiceInfoContext and starts periodic
 * refreshing. Login and logout events arriving through onEvent reuse the same RefreshStrategy, so
 * beforeAppCreate must run before any event, or refreshStrategy is still null.
 */
package com.obronix.common.serviceinfo;

import android.app.Application;
import android.content.Context;

import app.lazy.Supplier;
import app.lifecycle.AppLifecycles;

import com.obronix.common.core.framework.NvwaSdkComponent;
import com.wellara.core.framework.ComponentFramework;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.serviceinfo.impl.ServiceInfoServiceImpl;

public class ServiceInfoComponent extends NvwaSdkComponent {

    private RefreshStrategy refreshStrategy;

    @Override
    public void beforeAppCreate(Application application) {
        final ServiceInfoServiceImpl service = new ServiceInfoServiceImpl();
        // The supplier hands back the same instance on every call.
        ComponentFramework.getInstance().registerService(ServiceInfoService.class, new Supplier<ServiceInfoService>() {
            @Override
            public ServiceInfoService getImpl() {
                return service;
            }
        });

        // Must come before the refresh start, since the first refresh reads bundled assets and
        // issues requests through ServiceInfoContext's application context.
        ServiceInfoContext.setAppContext(application);

        // Refreshes now and every 10 minutes; login and logout refresh at once (onEvent).
        refreshStrategy = new RefreshStrategy(ServiceInfoManager.getInstance());
        refreshStrategy.initOnAppStart();
    }

    @Override
    public void afterAppCreate(Application application) {
        AppLifecycles.dispatchAfterAppCreate(this, application);
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public short getPriority() {
        return 1900;
    }

    @Override
    public void onStart() {
        AppLifecycles.dispatchBeforeAppCreate(this);
    }

    @Override
    public void onRelease() {
        AppLifecycles.dispatchRelease(this);
    }

    @Override
    public void onStop() {
        AppLifecycles.dispatchStop(this);
    }

    @Override
    public void onEvent(String event, Object... objects) {

        // A null event throws here, as switching on a null String does; unknown events are
        // ignored.
        switch (event) {
            case "afterLogin":
                refreshStrategy.onLogin();
                break;
            case "afterLogout":
                refreshStrategy.onLogout();
                break;
            default:
        }
    }
}
