/*
 * Result of a handshake, sent by Handshake.finish; a false result makes FailureHandler reconnect.
 */
package com.wellara.conn.core.flow;

public class HandshakeResultEvent {
    public final boolean success;

    public HandshakeResultEvent(boolean success) {
        this.success = success;
    }
}
