/*
 * Implements NewConnectionService on top of InKeConnFacade and ConnFacadeHelper. init or
 * setConnRefreshConfigData configures the facade and starts it with a session from the policy id,
 * device params as JSON, a logger, a tracker and a state listener. start then connects for a user
 * id, and stop disconnects. Sending goes through ConnFacadeHelper.sendMessage or, for
 * sendWithoutRetry, straight to the facade. Connection-state listeners attach only once the
 * launcher holds a Connection.
 */
package com.obronix.common.newconnection.internal;

import android.app.Application;
import android.util.Log;

import app.connection2.Connection;
import app.connection.facade.ConnFacadeHelper;
import app.connection.facade.refresh.IpRefresher;
import app.connection.facade.refresh.LoggerAdapter;
import conn.send.Msg;
import conn.send.SendCallback;
import solmevan.SolmeVanEvaluator;

import com.wellara.conn.adapter.track.TrackCa;
import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.conn.core.uint.UInt;
import com.wellara.core.framework.ComponentFramework;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.ingkee.atom.AtomSdk;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.newconnection.api.NewConnConfigRefreshExecutor;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.api.entity.ConnMessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewConnectionServiceImpl implements NewConnectionService {

    private static final String TAG = "ContentValues";

    @Override
    public void clearCache() {
        InKeConnFacade.getInstance().cleanCache();
    }

    @Override
    public void init(long policyId, Application application, String domain, ConnectionListener listener) {
        // The evaluator gets its context before the builder is started. If listener is null,
        // ConnStateLogger takes its place so state changes are still logged. After the facade
        // starts, IpRefresher begins for the given domain and policy.
        SolmeVanEvaluator.getInstance().setContext(application);
        InKeConnFacade.ConnConfigBuilder builder = InKeConnFacade.getInstance().Builder();
        builder.setSession(UInt.of(policyId));
        // The lambda is a deferred supplier, so device info is read from AtomSdk each time the
        // facade invokes it rather than once here.
        builder.setJsonHandler(() -> AtomSdk.getInstance().getDeviceInfo().getParams().toJson());
        builder.setLogger(new LoggerAdapter());
        builder.setTracker(new TrackCa());
        builder.addListener(listener == null ? new ConnStateLogger() : listener);
        builder.start(application);

        IpRefresher.getInstance().start(application, domain, policyId);
    }

    @Override
    public boolean isAvailable() {
        Connection connection = InKeConnFacade.getInstance().getLauncher().getConnection();
        // Returns false when no Connection exists yet, otherwise whether that connection has a
        // channel.
        return connection != null ? connection.hasChannel() : false;
    }

    @Override
    public void registerConnStateObserver(ConnectionListener listener) {
        Connection connection = InKeConnFacade.getInstance().getLauncher().getConnection();
        // Before a Connection exists the listener is silently not added and nothing retries, so it
        // must be registered again later.
        if (connection != null) {
            connection.addListener(listener);
        }
    }

    @Override
    public void registerMsgDataCenterObserver(MsgObserver observer) {
        // Wildcard event and type mean the observer receives every message;
        // AbsConnMsgCenterManager uses this and filters for itself.
        ConnFacadeHelper.registerObserver("*", "*", observer);
    }

    @Override
    public void send(JSONObject data) {
        // Delegates to the two-argument overload with no callback.
        send(data, null);
    }

    @Override
    public void sendWithoutRetry(JSONObject data, SendCallback callback) {
        Log.d(TAG, "要发送的长连接消息 sendWithoutRetry: " + data);
        // Builds a Commands.SEND_MSG packet and hands it straight to the facade instead of going through
        // ConnFacadeHelper.sendMessage.
        Msg.MsgBuilder builder = Msg.builder(Commands.SEND_MSG, data);
        builder.setCallback(callback);
        InKeConnFacade.getInstance().send(builder.build());
    }

    @Override
    public void setConnRefreshConfigData(Application application, long policyId, String domain, ConnectionListener listener) {
        SolmeVanEvaluator.getInstance().setContext(application);
        InKeConnFacade.ConnConfigBuilder builder = InKeConnFacade.getInstance().Builder();
        builder.setSession(UInt.of(policyId));
        builder.setJsonHandler(() -> AtomSdk.getInstance().getDeviceInfo().getParams().toJson());
        builder.setLogger(new LoggerAdapter());
        builder.setTracker(new TrackCa());
        builder.addListener(listener == null ? new ConnStateLogger() : listener);
        builder.start(application);
        // Same facade setup as init, but instead of starting IpRefresher it hands policy and
        // domain to NewConnConfigRefreshExecutor; startRefreshConfig is the call that starts that
        // refresher.
        NewConnConfigRefreshExecutor.getInstance().setConnData(policyId, domain);
    }

    @Override
    public void start(long imUid) {
        ConnFacadeHelper.connect(imUid);
    }

    @Override
    public void startRefreshConfig() {
        NewConnConfigRefreshExecutor.getInstance().startRefreshConfig();
    }

    @Override
    public void stop() {
        ConnFacadeHelper.disconnect();
    }

    @Override
    public void subscribe(String topic) {
        // Exceptions from subscribe are printed and swallowed, so callers get no failure signal.
        try {
            ConnFacadeHelper.subscribe(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void syncHistoryMsg(String ext) {
        ConnFacadeHelper.syncHistory(ext);
    }

    @Override
    public void unRegisterConnStateObserver(ConnectionListener listener) {
        // When no Connection exists, removal is skipped without error.
        Connection connection = InKeConnFacade.getInstance().getLauncher().getConnection();
        if (connection != null) {
            connection.removeListener(listener);
        }
    }

    @Override
    public void unregisterMsgDataCenterObserver(MsgObserver observer) {
        ConnFacadeHelper.unregisterObserver(observer);
    }

    @Override
    public void unsubscribe(String topic) {
        ConnFacadeHelper.unsubscribe(topic);
    }

    @Override
    public void registerMsgDataCenterObserver(String ev, String tp, MsgObserver observer) {
        ConnFacadeHelper.registerObserver(ev, tp, observer);
    }


    @Override
    public void send(JSONObject data, SendCallback callback) {
        Log.d(TAG, "要发送的长连接消息 sendJson: " + data);
        ConnFacadeHelper.sendMessage(data, callback);
    }

    @Override
    public void send(String channel, String event, BaseDataEntity msgBody, SendCallback callback) {
        try {
            // Wraps the body in a broadcast envelope for the channel and event, serializes it with
            // GsonManager and reparses it as a JSONObject.
            ConnMessageEntity entity = new ConnMessageEntity(new ConnMessageEntity.Broadcast(channel), event, msgBody);
            String messageJson = GsonManager.getInstance().toJson(entity);
            // Sends through the service registered in ComponentFramework rather than this
            // instance, wrapping the callback so null is tolerated. If reparsing fails, the
            // exception is printed and the callback is never invoked.
            NewConnectionService service = ComponentFramework.getInstance().getService(NewConnectionService.class);
            service.send(new JSONObject(messageJson),new ConnSendCallbackWrapper(this,callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
