/*
 * Implements the common service as a thin front over NewConnectionService, which it fetches from
 * ComponentFramework on every call instead of caching it. init and setConnRefreshConfigData first
 * write the build values into ServiceInfoStorage and NetworkCommonStorage. They then pass the
 * connection session, the refresh URL and the state observer to the connection. Login and logout
 * start and stop the connection; the other methods hand observers, subscriptions and messages
 * straight through.
 */
package com.obronix.common.core.impl;

import android.app.Application;

import conn.send.SendCallback;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.core.framework.ComponentFramework;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;
import com.obronix.common.network.api.NetworkCommonStorage;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.serviceinfo.ServiceInfoStorage;

import org.json.JSONObject;

/**
 * NvwaCommonService over NewConnectionService. The build values also set the app key, hosts and env
 * that service info and the HTTP requests read.
 */
public class NvwaCommonServiceImpl implements NvwaCommonService {
    /** Path of the connection config (server addresses, timeouts) on the env's host. */
    static final String CONN_CONFIG_PATH = "/api/conn/config";

    /**
     * Looked up on each call, so whatever service the framework holds at that moment is used.
     */
    private NewConnectionService connection() {
        return ComponentFramework.getInstance().getService(NewConnectionService.class);
    }

    /** Stores the build values and gives the refresh URL on the env's host (2 = test). */
    private String apply(NvwaConfigBuilder builder) {
        // Storage is written before the URL is built and before the connection gets it. Readers of
        // ServiceInfoStorage therefore already see this build's values when the connection starts.
        ServiceInfoStorage.setAppKey(builder.getAppKey());
        ServiceInfoStorage.setPublicUrl(builder.getPublicUrl());
        ServiceInfoStorage.setTestUrl(builder.getTestUrl());
        ServiceInfoStorage.setPublicHost(builder.getPublicHost());
        ServiceInfoStorage.setTestHost(builder.getTestHost());
        ServiceInfoStorage.setPublicEnv(builder.getIsPublicEnv());
        NetworkCommonStorage.setAppKey(builder.getAppKey());
        // Example: env 2 with test host T gives T followed by "/api/conn/config". Env 0, 1 or any
        // other value takes the public host instead.
        String host = builder.getIsPublicEnv() == 2 ? builder.getTestHost() : builder.getPublicHost();
        return host + CONN_CONFIG_PATH;
    }

    @Override
    public boolean isAvailable() {
        return connection().isAvailable();
    }

    @Override
    public void init(Application application, NvwaConfigBuilder builder) {
        String url = apply(builder);
        connection().init(builder.getConnectionSession(), application, url, builder.getConnStateObserver());
    }

    @Override
    public void setConnRefreshConfigData(Application application, NvwaConfigBuilder builder) {
        // Same order as init: storage first, then the connection gets the new session, URL and
        // observer.
        String url = apply(builder);
        connection().setConnRefreshConfigData(application, builder.getConnectionSession(), url, builder.getConnStateObserver());
    }

    @Override
    public void startRefreshConfig() {
        connection().startRefreshConfig();
    }

    @Override
    public void registerConnStateObserver(ConnectionListener observer) {
        connection().registerConnStateObserver(observer);
    }

    @Override
    public void unRegisterConnStateObserver(ConnectionListener observer) {
        connection().unRegisterConnStateObserver(observer);
    }

    @Override
    public void registerMsgDataCenterObserver(String ev, String tp, MsgObserver msgObserver) {
        connection().registerMsgDataCenterObserver(ev, tp, msgObserver);
    }

    @Override
    public void unregisterMsgDataCenterObserver(MsgObserver msgObserver) {
        connection().unregisterMsgDataCenterObserver(msgObserver);
    }

    /**
     * The id passed here is the same id that unsubscribe and syncHistoryMsg take.
     */
    @Override
    public void subscribe(String subscribeId) {
        connection().subscribe(subscribeId);
    }

    @Override
    public void unsubscribe(String subscribeId) {
        connection().unsubscribe(subscribeId);
    }

    @Override
    public void sendMessage(JSONObject msg, SendCallback sendCallback) {
        // Delegates to the connection's send; the outcome arrives through sendCallback.
        connection().send(msg, sendCallback);
    }

    @Override
    public void syncHistoryMsg(String subscribeId) {
        connection().syncHistoryMsg(subscribeId);
    }

    @Override
    public void onLogin(long uid, String lsKey) {
        // The connection is started for this uid.
        connection().start(uid);
    }

    @Override
    public void logout() {
        connection().stop();
    }

    @Override
    public void clearCache() {
        connection().clearCache();
    }
}
