/*
 * Declares a single call: registering a ConnMsgListener that takes message items together with
 * their event.
 */
package com.obronix.common.newconnection.api;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;

/**
 * Where business code registers for the items of long-connection messages.
 */
public interface ConnectionInterface {

    void registerConnection(ConnMsgListener connMsgListener);
}
