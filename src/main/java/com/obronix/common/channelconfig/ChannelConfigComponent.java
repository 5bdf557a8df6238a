/*
 * Builds the channel configuration service while the app is being created, registers it with the
 * component framework, and copies its licence id, channel code and client version into the AtomSdk
 * builder. The remaining lifecycle callbacks pass this component to the matching AppLifecycles
 * dispatch methods.
 */
package com.obronix.common.channelconfig;

import android.app.Application;
import android.content.Context;

import app.lazy.Lazies;
import app.lifecycle.AppLifecycles;
import app.lifecycle.LifecycleCallback;

import com.wellara.core.framework.ComponentFramework;
import com.quavatro.ingkee.atom.AtomSdk;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.channelconfig.info.ChannelConfigServiceImpl;

public class ChannelConfigComponent implements LifecycleCallback {

    @Override
    public void beforeAppCreate(Application application) {
        // One instance is created here, and the lazy supplier below returns that same instance, so
        // every lookup of ChannelConfigService shares its cached channel and manifest data.
        ChannelConfigService channelConfigService = new ChannelConfigServiceImpl(application);
        ComponentFramework.getInstance().registerService(ChannelConfigService.class, Lazies.lazyOf(() -> channelConfigService));
        AtomSdk.Builder builder = AtomSdk.getInstance().newBuilder();
        // These getters cause the first reads of the APK channel entry and the manifest meta-data,
        // so both are loaded during app creation.
        builder.setLc(channelConfigService.getLicenceId());
        builder.setCc(channelConfigService.getChannelCode());
        builder.setCv(channelConfigService.getClientVersion());
        builder.apply();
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
    public void attachBaseContext(Context context) {
        AppLifecycles.dispatchAttachBaseContext(this, context);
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
        return 2000;
    }
}
