/*
 * A single public field; url stays null until set.
 */
package com.quavatro.ingkee.log.upload.model;

/**
 * Tracking event "app_log_result": where the log zip went.
 */
public class TrackLogResult {
    public String url;
}
