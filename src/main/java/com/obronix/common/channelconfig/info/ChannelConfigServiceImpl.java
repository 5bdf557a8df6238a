/*
 * Implements ChannelConfigService by delegating the channel fields (ad trace code, channel code,
 * licence id) to ChannelInfoReader and the version and environment fields to AppEnvInfo. Each of
 * these loads its data lazily on first use.
 */
package com.obronix.common.channelconfig.info;

import android.app.Application;

import com.obronix.common.channelconfig.api.ChannelConfigService;

public class ChannelConfigServiceImpl implements ChannelConfigService {

    private ChannelInfoReader channelReader;
    private AppEnvInfo envInfo;

    /**
     * Both readers only keep the Application here; nothing is read from the APK or manifest until
     * a getter is called.
     */
    public ChannelConfigServiceImpl(Application context) {
        channelReader = new ChannelInfoReader(context);
        envInfo = new AppEnvInfo(context);
    }

    @Override
    public String getAdTraceCode() {
        return channelReader.getAdTraceCode();
    }

    @Override
    public String getChannelCode() {
        return channelReader.getChannelCode();
    }

    @Override
    public String getClientVersion() {
        return envInfo.getClientVersion();
    }

    @Override
    public String getLicenceId() {
        return channelReader.getLicenceId();
    }

    @Override
    public int getOriginPackageEnv() {
        return envInfo.getOriginPackageEnv();
    }

    @Override
    public int getPackageEnv() {
        return envInfo.getPackageEnv();
    }

}
