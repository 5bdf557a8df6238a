/*
 * Plain static store, written by NvwaCommonServiceImpl.apply and read by the service info and HTTP
 * code. Every field is volatile, so a value set on one thread is seen by later reads on other
 * threads. A run of setters is not atomic, though, and a reader may see some new values mixed with
 * old ones.
 */
package com.obronix.common.serviceinfo;

/**
 * App key, hosts, update URLs and env of the service info part, as the Flutter "build" call gives
 * them through the common service. Until then: empty strings and env 0 (public).
 */
public class ServiceInfoStorage {
    private static volatile String appKey = "";
    private static volatile String testUrl = "";
    private static volatile String publicUrl = "";
    private static volatile String testHost = "";
    private static volatile String publicHost = "";
    /**
     * Left uninitialized, so it is 0 until set; only 2 selects the test values.
     */
    private static volatile int publicEnv;

    public static String getAppKey() {
        return appKey;
    }

    /**
     * There is no null check: a null passed here is stored and returned unchanged, as with every
     * setter here.
     */
    public static void setAppKey(String appKey) {
        ServiceInfoStorage.appKey = appKey;
    }

    public static String getTestUrl() {
        return testUrl;
    }

    public static void setTestUrl(String testUrl) {
        ServiceInfoStorage.testUrl = testUrl;
    }

    public static String getPublicUrl() {
        return publicUrl;
    }

    public static void setPublicUrl(String publicUrl) {
        ServiceInfoStorage.publicUrl = publicUrl;
    }

    /**
     * Prefixed to relative URLs in the test env, e.g. "http://127.0.0.1:8080".
     */
    public static String getTestHost() {
        return testHost;
    }

    public static void setTestHost(String testHost) {
        ServiceInfoStorage.testHost = testHost;
    }

    public static String getPublicHost() {
        return publicHost;
    }

    public static void setPublicHost(String publicHost) {
        ServiceInfoStorage.publicHost = publicHost;
    }

    /**
     * 2 selects the test env, anything else the public one.
     */
    public static int getPublicEnv() {
        return publicEnv;
    }

    public static void setPublicEnv(int publicEnv) {
        ServiceInfoStorage.publicEnv = publicEnv;
    }
}
