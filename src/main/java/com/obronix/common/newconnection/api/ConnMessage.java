/*
 * Pooled carrier of an event name and its JSON payload. obtain reuses a released instance from a
 * synchronized pool of up to 10 or allocates a new one, and release clears both fields before
 * pooling it.
 */
package com.obronix.common.newconnection.api;

import androidx.core.util.Pools;

import org.json.JSONObject;

public class ConnMessage {

    private static final Pools.Pool<ConnMessage> pool = new Pools.SynchronizedPool<>(10);

    private ConnMessage() {

    }

    public String event;
    public JSONObject data;

    public static ConnMessage obtain(String event, JSONObject data) {
        ConnMessage msg = pool.acquire();
        if (msg == null) {
            msg = new ConnMessage();
        }
        msg.event = event;
        msg.data = data;
        return msg;
    }

    void release() {
        this.event = null;
        this.data = null;
        pool.release(this);
    }
}
