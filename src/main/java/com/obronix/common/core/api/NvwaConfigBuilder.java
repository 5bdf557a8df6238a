/*
 * Mutable holder filled by chained setters, each returning this so calls can be strung together.
 * Values are stored as given, with no checks; unset strings stay null and unset ints stay 0.
 */
package com.obronix.common.core.api;

import com.wellara.conn.core.ConnectionListener;

/**
 * The values of Flutter's "build" call: app key, connection session, hosts and env (2 = test).
 */
public class NvwaConfigBuilder {
    private String appKey;
    private int connectionSession;
    private String cv;
    private String publicUrl;
    private String testUrl;
    private String publicHost;
    private String testHost;
    /**
     * Defaults to 0, which is not the test value 2, so an env that was never set reads as
     * non-test.
     */
    private int isPublicEnv;
    private String effectsLicense;
    /**
     * Stored as given and may be null; this class never calls it, only returns it.
     */
    private ConnectionListener connStateObserver;

    public NvwaConfigBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public NvwaConfigBuilder setConnectionSession(int connectionSession) {
        this.connectionSession = connectionSession;
        return this;
    }

    public NvwaConfigBuilder setCv(String cv) {
        this.cv = cv;
        return this;
    }

    public NvwaConfigBuilder setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
        return this;
    }

    public NvwaConfigBuilder setTestUrl(String testUrl) {
        this.testUrl = testUrl;
        return this;
    }

    public NvwaConfigBuilder setPublicHost(String publicHost) {
        this.publicHost = publicHost;
        return this;
    }

    public NvwaConfigBuilder setTestHost(String testHost) {
        this.testHost = testHost;
        return this;
    }

    public NvwaConfigBuilder setIsPublicEnv(int isPublicEnv) {
        this.isPublicEnv = isPublicEnv;
        return this;
    }

    public NvwaConfigBuilder setEffectsLicense(String effectsLicense) {
        this.effectsLicense = effectsLicense;
        return this;
    }

    public NvwaConfigBuilder setConnStateObserver(ConnectionListener connStateObserver) {
        this.connStateObserver = connStateObserver;
        return this;
    }

    /**
     * Returns the same object rather than a copy and checks nothing, so setters called after build
     * still change what was built.
     */
    public NvwaConfigBuilder build() {
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getConnectionSession() {
        return connectionSession;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public String getPublicHost() {
        return publicHost;
    }

    public String getTestHost() {
        return testHost;
    }

    public int getIsPublicEnv() {
        return isPublicEnv;
    }

    public ConnectionListener getConnStateObserver() {
        return connStateObserver;
    }
}
