/*
 * An immutable host and port pair with value equality, so equal addresses match as keys in hash
 * maps and sets.
 */
package com.wellara.conn.core.address;

/**
 * A long-connection server; toString gives "host:port", the form the address store saves.
 */
public class ServerAddress {
    public final String host;
    public final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerAddress)) return false;
        ServerAddress other = (ServerAddress) o;
        // host must not be null; a null host throws here and in hashCode.
        return port == other.port && host.equals(other.host);
    }

    @Override
    public int hashCode() {
        return host.hashCode() * 31 + port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
