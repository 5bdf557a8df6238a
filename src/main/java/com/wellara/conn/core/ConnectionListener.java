/*
 * Callbacks that an implementation picks from selectively: because each method has an empty
 * default, a listener overrides only the events it needs. The cost arguments of the connect
 * callbacks are the milliseconds elapsed since that attempt began.
 */
package com.wellara.conn.core;

import com.wellara.conn.core.address.ServerAddress;

/**
 * Lifecycle events of a Connection; every method defaults to doing nothing.
 */
public interface ConnectionListener {
    default void onChannelActive() {
    }

    default void onChannelInActive() {
    }

    default void onChannelRead(Packet packet) {
    }

    default void onConnectStart() {
    }

    default void onConnectSuccess(ServerAddress address, long costInMillis) {
    }

    default void onConnectFailed(Throwable cause, long costInMillis) {
    }

    default void onConnectCanceled(ServerAddress address, long costInMillis) {
    }

    default void onExceptionCaught(Throwable cause) {
    }

    default void onShutdown() {
    }

    default void onUserEvent(Object event) {
    }
}
