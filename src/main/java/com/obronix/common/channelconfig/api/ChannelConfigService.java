/*
 * Read-only contract of four strings and two int env codes, the original and the current package
 * env.
 */
package com.obronix.common.channelconfig.api;

/**
 * Channel codes of the installed APK, client version and package env.
 */
public interface ChannelConfigService {

    String getAdTraceCode();

    String getChannelCode();

    String getClientVersion();

    String getLicenceId();

    int getOriginPackageEnv();

    /**
     * 2 is the test env.
     */
    int getPackageEnv();
}
