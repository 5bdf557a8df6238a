/*
 * Registered through MsgDispatcher.register; the dispatcher logs any exception it throws.
 */
package com.wellara.conn.core.observer;

import org.json.JSONObject;

/**
 * Gets the JSON body of each business message that its ev/tp registration matches.
 */
public interface MsgObserver {
    void onNewMsg(JSONObject msg);
}
