/*
 * Declares the settings Trackers reads on each event and each flush. Most getters become query
 * parameters of the upload URL, and the default methods cover fields an app may leave out.
 */
package com.quavatro.ingkee.tracker;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * What Trackers needs from the app: the upload URL, the device fields sent with every batch, and
 * the retry interval in seconds.
 */
public interface TrackerConfig {
    String getCC();

    String getCv();

    String getDevi();

    String getLc();

    String getLogId();

    String getNdid();

    String getOaid();

    String getSmid();

    String getSourceInfo();

    String getUid();

    /**
     * While this returns null, Trackers skips every upload and events stay queued.
     */
    String getUploadUrl();

    /**
     * When true, Trackers logs each event's JSON at the moment it is queued.
     */
    boolean isDebuggable();

    /** Sent with every event; none by default. */
    default String getBiz() {
        // An empty biz is still written into every event, because Trackers adds the field whatever
        // it holds.
        return "";
    }

    /** A directory of the tracker's own; none by default. */
    default String getMdPath() {
        return null;
    }

    /** More query parameters for the upload, or null. */
    HashMap<String, String> getExtras();

    /** The client to post with, or null for the shared one. */
    OkHttpClient getOkHttpClient();

    /** Seconds between two uploads of the queued events. */
    int getRetryInterval();
}
