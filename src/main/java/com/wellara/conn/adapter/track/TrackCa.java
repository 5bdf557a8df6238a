/*
 * Listens to a connection and writes a ConnLog line for each connect success, with its address and
 * time, for each connect failure, with its cause and time, and for each login result. Every other
 * callback falls through to the interface's empty defaults.
 */
package com.wellara.conn.adapter.track;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.event.login.LoginResultEvent;
import com.wellara.conn.core.util.ConnLog;

/**
 * Records connect and login outcomes in the connection log.
 */
public class TrackCa implements ConnectionListener {
    private static final String TAG = "ConnTrack";

    @Override
    public void onConnectSuccess(ServerAddress address, long costInMillis) {
        ConnLog.info(TAG, "connect success " + address + " in " + costInMillis + " ms");
    }

    @Override
    public void onConnectFailed(Throwable cause, long costInMillis) {
        ConnLog.info(TAG, "connect failed in " + costInMillis + " ms: " + cause);
    }

    @Override
    public void onUserEvent(Object event) {
        // Other user events pass silently; only a login result is logged.
        if (event instanceof LoginResultEvent) {
            ConnLog.info(TAG, "login " + (((LoginResultEvent) event).success ? "success" : "failed"));
        }
    }
}
