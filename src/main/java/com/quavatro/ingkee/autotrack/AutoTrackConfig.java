/*
 * Plain mutable settings bean read by AutoTrackManager: appid and tokens go into the config
 * request, biz prefixes event names, and debuggable turns on logging.
 */
package com.quavatro.ingkee.autotrack;

/**
 * Auto-track settings: the app's id and tokens, where its remote config is (may be empty), and the
 * prefix of its event ids.
 */
public class AutoTrackConfig {
    public String appid;
    public String appToken;
    public String userToken;
    public String configUrl;
    public String biz;
    public boolean debuggable;
}
