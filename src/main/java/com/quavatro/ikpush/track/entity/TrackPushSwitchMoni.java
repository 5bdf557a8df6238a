/*
 * Data holder carrying one status value, kept as a string.
 */
package com.quavatro.ikpush.track.entity;

public class TrackPushSwitchMoni {
    public String status;
}
