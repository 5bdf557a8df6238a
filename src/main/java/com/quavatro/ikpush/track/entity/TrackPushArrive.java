/*
 * Flat data holder for a push-arrival track event; every value is kept as a string, whatever it
 * stands for.
 */
package com.quavatro.ikpush.track.entity;

public class TrackPushArrive {
    public String action;
    public String msgtime;
    public String source;
    public String task_id;
    public String timestamp;
    public String type;
    public String notify_enabled;
    public String busi_type;
}
