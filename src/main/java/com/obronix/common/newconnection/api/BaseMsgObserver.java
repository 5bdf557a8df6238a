/*
 * Adapts java.util.Observer to a typed callback. update ignores any argument that is not a
 * ConnMessage, null included, and passes a ConnMessage's event and data to onMessage.
 */
package com.obronix.common.newconnection.api;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Observer of a message centre: each notified ConnMessage is handed on as its event and data.
 */
public abstract class BaseMsgObserver implements Observer {

    @Override
    public void update(Observable observable, Object arg) {
        if (arg instanceof ConnMessage) {
            ConnMessage msg = (ConnMessage) arg;
            onMessage(msg.event, msg.data);
        }
    }

    public abstract void onMessage(String event, JSONObject data);
}
