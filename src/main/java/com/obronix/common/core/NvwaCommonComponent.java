/*
 * Initialises the crash handler when the base context is attached and registers one shared
 * NvwaCommonService implementation with the component framework before app creation. The other
 * lifecycle callbacks pass this component to the AppLifecycles dispatch methods.
 */
package com.obronix.common.core;

import android.app.Application;
import android.content.Context;

import app.lazy.Supplier;
import app.lifecycle.AppLifecycles;
import app.lifecycle.LifecycleCallback;

import com.wellara.core.framework.ComponentFramework;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.crash.NvwaCrashHandler;
import com.obronix.common.core.impl.NvwaCommonServiceImpl;

public class NvwaCommonComponent implements LifecycleCallback {

    @Override
    public void attachBaseContext(Context base) {
        // This callback initialises the crash handler directly instead of dispatching through
        // AppLifecycles as the other callbacks do.
        NvwaCrashHandler.getInstance().init(base);
    }

    @Override
    public void beforeAppCreate(Application application) {
        // The supplier returns this single instance on every call, so all getService lookups share
        // it.
        final NvwaCommonService service = new NvwaCommonServiceImpl();
        ComponentFramework.getInstance().registerService(NvwaCommonService.class, new Supplier<NvwaCommonService>() {
            @Override
            public NvwaCommonService getImpl() {
                return service;
            }
        });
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
    public void onStop() {
        AppLifecycles.dispatchStop(this);
    }

    @Override
    public void onRelease() {
        AppLifecycles.dispatchRelease(this);
    }

    @Override
    public short getPriority() {
        return 1600;
    }
}
