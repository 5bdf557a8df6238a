/*
 * Callback interface for ConnectionInterface.registerConnection; each item arrives as a
 * MsgItemResEntity.
 */
package com.obronix.common.newconnection.api.listener;

import com.obronix.common.newconnection.api.entity.MsgItemResEntity;

/**
 * Gets each "ms" item of a message with the message's event.
 */
public interface ConnMsgListener {

    void onHandleMessage(String event, MsgItemResEntity item);
}
