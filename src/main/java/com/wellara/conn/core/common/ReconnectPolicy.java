/*
 * bind attaches a policy to its connection, and schedule asks for a reconnect, passing a reason
 * for the log.
 */
package com.wellara.conn.core.common;

import app.connection2.Connection;

/**
 * Decides when a connection that lost its channel connects again.
 */
public interface ReconnectPolicy {
    /** Never reconnects. */
    ReconnectPolicy DEFAULT = new ReconnectPolicy() {
        @Override
        public void bind(Connection connection) {
        }

        @Override
        public void schedule(String reason) {
        }
    };

    /**
     * Runs before schedule; BackoffPolicy keeps the connection given here and listens to it.
     */
    void bind(Connection connection);

    void schedule(String reason);
}
