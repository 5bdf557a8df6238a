/*
 * Plugs the pickle module into the app lifecycle: onStart asks AppLifecycles to dispatch the
 * before-create phase, and in beforeAppCreate the component registers a PickleService whose
 * PickleServiceImpl is created through Lazies.lazyOf, then hands the Application to PickleContext,
 * which PickleHelper later reads for storage paths. The remaining hooks only forward to the
 * matching AppLifecycles dispatch calls, and the priority is fixed at 1900.
 */
package com.obronix.common.pickle;

import android.app.Application;
import android.content.Context;

import app.lazy.Lazies;
import app.lifecycle.AppLifecycles;
import app.lifecycle.LifecycleCallback;

import com.wellara.core.framework.ComponentFramework;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.pickle.impl.PickleServiceImpl;

public class PickleComponent implements LifecycleCallback {

    @Override
    public void onStart() {
        AppLifecycles.dispatchBeforeAppCreate(this);
    }

    @Override
    public short getPriority() {
        return 1900;
    }

    @Override
    public void beforeAppCreate(Application application) {
        ComponentFramework.getInstance().registerService(PickleService.class, Lazies.lazyOf(PickleServiceImpl::new));
        PickleContext.init(application);
    }

    @Override
    public void afterAppCreate(Application application) {
        AppLifecycles.dispatchAfterAppCreate(this, application);
    }

    @Override
    public void attachBaseContext(Context base) {
        AppLifecycles.dispatchAttachBaseContext(this, base);
    }

    @Override
    public void onRelease() {
        AppLifecycles.dispatchRelease(this);
    }

    @Override
    public void onStop() {
        AppLifecycles.dispatchStop(this);
    }
}
