/*
 * data stays null when the JSON has no data object.
 */
package com.obronix.common.serviceinfo.model;

/**
 * Gson model of a service info reply or asset: {"data": {...}}.
 */
public class ServiceInfoModel {

    public ServiceInfoData data;
}
