/*
 * Offers two lookups: getUrl maps a URL key to a full address, and getAppkey returns the
 * configured app key.
 */
package com.obronix.common.serviceinfo.api;

/**
 * Server URL config: resolves URL keys and gives the app key sent with every request.
 */
public interface ServiceInfoService {

    /**
     * The full URL of key, or "" when no store knows it.
     */
    String getUrl(String key);

    String getAppkey();
}
