/*
 * Lifecycle hook that, before the app is created, builds one NewConnectionServiceImpl and
 * registers it with ComponentFramework under NewConnectionService through a supplier. The other
 * callbacks hand this component to AppLifecycles for the start, after-create, stop and release
 * dispatches; attachBaseContext does nothing.
 */
package com.obronix.common.newconnection;

import android.app.Application;
import android.content.Context;

import app.lifecycle.AppLifecycles;
import app.lifecycle.LifecycleCallback;

import com.obronix.common.newconnection.internal.NewConnectionServiceImpl;
import com.obronix.common.newconnection.api.NewConnectionService;

import com.wellara.core.framework.ComponentFramework;

public class NewConnectionComponent implements LifecycleCallback {
    @Override
    public void beforeAppCreate(Application application) {
        // Only this one instance is created, and the provider returns it on every lookup, so all
        // callers of NewConnectionService share its state.
        NewConnectionServiceImpl service = new NewConnectionServiceImpl();
        ComponentFramework.getInstance()
                .registerService(NewConnectionService.class, new NewConnectionServiceProvider(this, service));
    }

    @Override
    public void onStart() {
        AppLifecycles.dispatchBeforeAppCreate(this);
    }

    @Override
    public void afterAppCreate(Application application) {
        AppLifecycles.dispatchAfterAppCreate(this, application);
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onStop() {
        AppLifecycles.dispatchStop(this);
    }

    @Override
    public void onRelease() {
        AppLifecycles.dispatchRelease(this);
    }

    @Override
    public short getPriority() {
        return 1700;
    }

}
