/*
 * Gson leaves servers and md5 null when the reply lacks them.
 */
package com.obronix.common.serviceinfo.model;

import java.util.ArrayList;

/**
 * The server list and its md5; declared as ArrayList so Parser's list adapter reads it.
 */
public class ServiceInfoData {

    public String md5;

    public ArrayList<ServerUrlModel> servers;
}
