/*
 * A plain holder of the fetched connection settings, with public fields and no logic. Absent
 * numbers read as Java's 0, and absent list or array fields read as null.
 */
package com.wellara.conn.adapter.network;

import java.util.List;

/**
 * The connection config the refresh fetches. Times are in seconds.
 */
public class ConnConfigResponse {
    /** "host:port" of each long-connection server. */
    public List<String> single_ips;
    public String[] single_backup_uri;
    public int connect_timeout;
    public int handshake_timeout;
    public int login_timeout;
    public int heartbeat_interval;
    public int subscribe_timeout;
    public int backup_connect_timeout;
    public int backup_read_timeout;
}
