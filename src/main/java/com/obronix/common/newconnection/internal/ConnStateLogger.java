/*
 * Connection state callbacks mapped to info-level IKLog lines under one tag. Each line names the
 * callback and, where given, the address, cost or cause.
 */
package com.obronix.common.newconnection.internal;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.address.ServerAddress;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.GsonManager;

/**
 * Fallback listener that init installs when the caller passes no ConnectionListener. It only logs
 * each state change at info level.
 */
class ConnStateLogger implements ConnectionListener {
    private static final String TAG = "ConnectionListener";

    @Override
    public void onChannelActive() {
        IKLog.i(TAG, "onChannelActive", new Object[0]);
    }

    @Override
    public void onChannelInActive() {
        IKLog.i(TAG, "onChannelInActive", new Object[0]);
    }

    @Override
    public void onChannelRead(Packet msg) {
        // toString is called on the packet directly, so the packet must be non-null here.
        IKLog.i(TAG, "onChannelRead--->msg:" + msg.toString(), new Object[0]);
    }

    @Override
    public void onConnectCanceled(ServerAddress remoteAddr, long cost) {
        // The address must be non-null because toString is called on it; cost is logged as a raw
        // number.
        IKLog.i(TAG, "onConnectCanceled--->addr:" + remoteAddr.toString() + "--->cost:" + cost, new Object[0]);
    }

    @Override
    public void onConnectFailed(Throwable throwable, long cost) {
        // getMessage may return null, which string concatenation prints as "null", but the
        // throwable itself must be non-null.
        IKLog.i(TAG, "onConnectFailed--->cause:" + throwable.getMessage() + "--->cost:" + cost, new Object[0]);

    }

    @Override
    public void onConnectStart() {
        IKLog.i(TAG, "onConnectStart", new Object[0]);

    }

    @Override
    public void onConnectSuccess(ServerAddress remoteAddr, long cost) {
        IKLog.i(TAG, "onConnectSuccess--->addr:" + remoteAddr.toString() + "--->cost:" + cost, new Object[0]);
    }

    @Override
    public void onExceptionCaught(Throwable throwable) {
        IKLog.i(TAG, "onExceptionCaught--->cause:" + throwable.getMessage(), new Object[0]);
    }

    @Override
    public void onShutdown() {
        IKLog.i(TAG, "onShutdown", new Object[0]);
    }

    @Override
    public void onUserEvent(Object event) {
        // The event is serialized to JSON with the shared GsonManager rather than toString, so its
        // fields appear in the log.
        IKLog.i(TAG, "onUserEvent--->event:" + GsonManager.getInstance().toJson(event), new Object[0]);
    }
}
