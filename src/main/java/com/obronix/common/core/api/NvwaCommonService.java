/*
 * Declares the connection service used by the Flutter plugin helpers. It covers configuring and
 * starting the connection, connection-state and message observers, subscriptions by id, sending
 * JSON messages, and login, logout and cache clearing.
 */
package com.obronix.common.core.api;

import android.app.Application;

import conn.send.SendCallback;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.observer.MsgObserver;

import org.json.JSONObject;

public interface NvwaCommonService {

    boolean isAvailable();
    void init(Application application, NvwaConfigBuilder builder);
    /**
     * InitiateHelper calls this before startRefreshConfig, passing a builder whose build() has
     * already run.
     */
    void setConnRefreshConfigData(Application application, NvwaConfigBuilder builder);
    void startRefreshConfig();
    void registerConnStateObserver(ConnectionListener observer);
    void unRegisterConnStateObserver(ConnectionListener observer);
    void registerMsgDataCenterObserver(String ev, String tp, MsgObserver msgObserver);
    void unregisterMsgDataCenterObserver(MsgObserver msgObserver);
    void subscribe(String subscribeId);
    void unsubscribe(String subscribeId);
    void sendMessage(JSONObject msg, SendCallback sendCallback);
    void syncHistoryMsg(String subscribeId);

    void onLogin(long uid, String lsKey);
    void logout();
    void clearCache();
}
