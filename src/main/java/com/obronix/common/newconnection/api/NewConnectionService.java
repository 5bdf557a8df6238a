/*
 * Declares the contract for a long-lived message connection. It covers setup with a session, an
 * application, a config-refresh URL and a state listener. It also covers observers for all
 * messages or for one event and type, sending JSON or entity messages with or without a callback
 * or retry, subscribing to namespaces and syncing their history, and starting or stopping for a
 * uid. The remaining methods check availability and set up or start the periodic refresh of
 * connection settings.
 */
package com.obronix.common.newconnection.api;

import android.app.Application;

import conn.send.SendCallback;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.observer.MsgObserver;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import org.json.JSONObject;

public interface NewConnectionService {

    void init(long apkSession, Application app, String refreshConfigUrl, ConnectionListener connStateObserver);

    void registerMsgDataCenterObserver(MsgObserver msgDataCenterObserver);

    void registerConnStateObserver(ConnectionListener connStateObserver);

    void unRegisterConnStateObserver(ConnectionListener connStateObserver);

    void unregisterMsgDataCenterObserver(MsgObserver msgDataCenterObserver);

    /**
     * Event- and type-scoped variant of the registration above.
     */
    void registerMsgDataCenterObserver(String ev, String tp, MsgObserver newMsgDataCenterObserver);

    void send(String cmdType, String biz, BaseDataEntity message, SendCallback sendCallback);

    void send(JSONObject message);

    void send(JSONObject message, SendCallback sendCallback);

    void sendWithoutRetry(JSONObject message, SendCallback sendCallback);

    void subscribe(String nameSpaceId);

    void unsubscribe(String nameSpaceId);

    void start(long uid);

    void stop();

    void clearCache();

    void syncHistoryMsg(String nameSpaceId);

    boolean isAvailable();

    /**
     * 初始化连接刷新url和参数
     *
     * @param refreshConfigUrl 连接刷新url
     * @param callback         推送状态观察者
     */
    void setConnRefreshConfigData(Application application, long apkSession, String refreshConfigUrl, ConnectionListener callback);

    /**
     * 启动连接配置刷新
     */
    void startRefreshConfig();
}
