/*
 * Flat data holder for a push-click track event, including the device's brand and model; every
 * value is a string.
 */
package com.quavatro.ikpush.track.entity;

public class TrackPushClick {
    public String msgtime;
    public String target;
    public String task_id;
    public String type;
    public String busi_type;
    public String is_notify;
    public String notify_channel;
    public String brand;
    public String model;
    public String incremental;
}
