/*
 * Forwards send results to the wrapped SendCallback and skips the call when none was given, so
 * senders may pass null; it also keeps the owning service.
 */
package com.obronix.common.newconnection.internal;

import conn.send.SendCallback;

import org.json.JSONObject;

class ConnSendCallbackWrapper implements SendCallback {

    final NewConnectionServiceImpl owner;
    final SendCallback callback;

    ConnSendCallbackWrapper(NewConnectionServiceImpl owner, SendCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onFail(int code, Throwable throwable) {
        if (callback != null) {
            callback.onFail(code, throwable);
        }
    }

    @Override
    public void onSuccess(JSONObject rsp) {
        if (callback != null) {
            callback.onSuccess(rsp);
        }
    }
}
