/*
 * Turns messages from the connection service into pooled ConnMessage objects and broadcasts them
 * through java.util.Observable to a ConnMsgObserver, which fans them out to ConnMsgListeners. The
 * constructor installs a ConnectionInterface in ConnImplManager that routes listener registration
 * here and subscribes to incoming messages; subclasses choose which ones pass through filterMsg.
 * Messages reach listeners only after startListenerConnMsg adds the observer. sendTestMsg pushes a
 * JSON payload into the same dispatch path.
 */
package com.obronix.common.newconnection.api;

import android.text.TextUtils;
import android.util.Log;

import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.core.framework.ComponentFramework;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.Observable;
import java.util.Optional;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsConnMsgCenterManager extends Observable {

    /**
     * Payload sendTestMsg uses when given an empty string; it has the shape read downstream: a "b"
     * object whose "ev" becomes the event, a "liveid", and an "ms" array whose items are parsed as
     * entities.
     */
    private static final String TEST_JSON = "{\n" +
            "    \"b\":{\n" +
            "        \"ev\":\"s.m\"\n" +
            "    },\n" +
            "    \"blacklist\":null,\n" +
            "    \"dest\":3,\n" +
            "    \"gid\":\"\",\n" +
            "    \"liveid\":\"100106\",\n" +
            "    \"messageId\":\"eos_1tsrhNCUcBW\",\n" +
            "    \"ms\":[\n" +
            "        {\n" +
            "            \"bd\":{\n" +
            "                \"at_uid\":0,\n" +
            "                \"c\":\"oii\",\n" +
            "                \"c_tp\":0,\n" +
            "                \"from\":{\n" +
            "                    \"uid\":333,\n" +
            "                    \"nick\":\"游客3333\"\n" +
            "                },\n" +
            "                \"g_ext\":null,\n" +
            "                \"glc\":\"#FFFFFF\",\n" +
            "                \"msg_id\":154,\n" +
            "                \"privilege_info\":null,\n" +
            "                \"extra\":{\n" +
            "                    \"is_buyed\":true,\n" +
            "                    \"buy_num\":18\n" +
            "                },\n" +
            "                \"to\":null\n" +
            "            },\n" +
            "            \"tp\":\"cr.pub\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"priority\":0,\n" +
            "    \"userid\":333\n" +
            "}";
    private ConnMsgObserver mConnMsgObserver;

    public AbsConnMsgCenterManager() {
        setDefaultImpl();
        // Registration happens in each constructor call, so every new manager adds another
        // observer to the service. filterMsg runs twice per message, once for the log line and
        // once for the check, so it must give the same answer both times.
        ComponentFramework.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(new MsgObserver() {
            @Override
            public void onNewMsg(JSONObject msg) {
                Log.d("ConnMsgCenterManager", "111onNewMsg() msg: " + msg + " boolean = " + filterMsg(msg));
                if (filterMsg(msg)) {
                    final String event = getEvent(msg);
                    Log.d("ConnMsgCenterManager", "onNewMsg() event: " + event);
                    ConnMessage connMessage = ConnMessage.obtain(event, msg);
                    Log.d("ConnMsgCenterManager", "onNewMsg() msg: " + msg);
                    AbsConnMsgCenterManager.this.onMessage(connMessage);
                }
            }
        });
        mConnMsgObserver = new ConnMsgObserver();
    }

    /**
     * Reads msg.b.ev and yields an empty string when "b" is missing or not an object, or when "ev"
     * is absent. Example: {"b":{"ev":"s.m"}} gives "s.m", and {} gives "". msg itself must not be
     * null.
     */
    public static String getEvent(JSONObject msg) {
        return Optional.ofNullable(msg.optJSONObject("b"))
                .map(new Function<JSONObject, String>() {
                    @Override
                    public String apply(JSONObject jsonObject) {
                        return jsonObject.optString("ev");
                    }
                }).orElse("");
    }

    /**
     * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
     * is set. The finally block returns the message to the pool even if an observer throws, so
     * observers must not keep the ConnMessage after they return.
     */
    private void onMessage(ConnMessage msg) {
        setChanged();
        try {
            notifyObservers(msg);
        } finally {
            msg.release();
        }
    }

    /**
     * Lets code that only knows ConnImplManager add listeners; each registerConnection call lands
     * in registerMsgObserver on this manager.
     */
    private void setDefaultImpl() {
        ConnectionInterface connectionImpl = new ConnectionInterface() {

            @Override
            public void registerConnection(ConnMsgListener connMsgListener) {
                registerMsgObserver(connMsgListener);
            }
        };

        ConnImplManager.getInstance().setConnectionInterface(connectionImpl);
    }

    /**
     * Clears listeners only. The ConnMsgObserver stays attached, so messages still reach it but
     * are delivered to no one.
     */
    public void endListenerConnMsg() {
        mConnMsgObserver.clearAllListener();
    }

    protected abstract boolean filterMsg(JSONObject msg);

    public void registerMsgObserver(ConnMsgListener connMsgListener) {
        mConnMsgObserver.registerListener(connMsgListener);
    }

    /**
     * A null or empty string falls back to TEST_JSON, and malformed JSON is printed and dropped. A
     * valid message skips filterMsg and is dispatched synchronously on the calling thread.
     */
    public void sendTestMsg(String testMsg) {
        if (TextUtils.isEmpty(testMsg)) {
            testMsg = TEST_JSON;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(testMsg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        final String event = getEvent(jsonObject);

        ConnMessage connMessage = ConnMessage.obtain(event, jsonObject);
        Log.d("ConnMsgCenterManager", "onNewMsg() msg: " + jsonObject + " Thread = " + Thread.currentThread().getName());
        onMessage(connMessage);
    }

    /**
     * Observable ignores an observer that is already added, so repeated calls do not cause double
     * delivery.
     */
    public void startListenerConnMsg() {
        this.addObserver(mConnMsgObserver);
    }

    public void unRegisterMsgObserver(ConnMsgListener connMsgListener) {
        mConnMsgObserver.unRegisterListener(connMsgListener);
    }

}
