/*
 * Lifecycle callback that sets up networking when the application starts. Before the app is
 * created, it registers a single NvwaNetworkService with ComponentFramework, initialises that
 * service with the Application, and re-initialises HttpClientHolder. The remaining hooks pass the
 * component to the matching AppLifecycles dispatch calls, and attachBaseContext does nothing.
 */
package com.obronix.common.network;

import android.app.Application;
import android.content.Context;

import app.lifecycle.AppLifecycles;
import app.lifecycle.LifecycleCallback;

import com.wellara.core.framework.ComponentFramework;
import com.quavatro.ingkee.network.http.HttpClientHolder;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.network.impl.NetworkServiceImpl;

public class NetworkComponent implements LifecycleCallback {

    @Override
    public void beforeAppCreate(final Application app) {
        // The service is registered with ComponentFramework before init(app) runs, so code reached
        // from init can already look NvwaNetworkService up.
        final NvwaNetworkService networkService = new NetworkServiceImpl();

        // The service is registered through a supplier that always hands back this one instance,
        // so every later lookup shares the object that init is called on next.
        ComponentFramework.getInstance().registerService(NvwaNetworkService.class, new NetworkServiceHolder(this, networkService));
        networkService.init(app);

        // Rebuilds the current shared client from its own builder and initialises the holder again
        // with that client and the Application.
        HttpClientHolder.init(HttpClientHolder.getClient().newBuilder().build(), app);

    }

    @Override
    public void onStart() {
        AppLifecycles.dispatchBeforeAppCreate(this);
    }

    @Override
    public void afterAppCreate(final Application app) {
        AppLifecycles.dispatchAfterAppCreate(this, app);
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
        return 1900;
    }
}
