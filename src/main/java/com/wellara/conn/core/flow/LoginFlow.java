package com.wellara.conn.core.flow;

import app.connection.ConnectionManager;
import app.connection2.Connection;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.auth.sign.SignParams;
import com.wellara.conn.core.event.login.LoginResultEvent;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.timer.TimeoutTimer;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Logs the user in: LOGIN with {"uid", "app", "ts", "nonce", "sign", "atom"}; the answer's resCode
 * gives the LoginResultEvent. No answer within the read timeout fails it.
 */
public class LoginFlow implements ConnectionListener {
    private static final String TAG = "LoginFlow";
    private final Connection connection;
    private TimeoutTimer timer;
    private volatile boolean waiting;

    public LoginFlow(Connection connection) {
        this.connection = connection;
    }

    public void start() {
        Packet packet = connection.createPacket(Commands.LOGIN);
        long uid = connection.getUserInfo().uid;
        long appId = ConnectionManager.getAppInfo().longValue();
        try {
            long ts = ConnUtils.now();
            String nonce = UUID.randomUUID().toString();
            JSONObject body = new JSONObject();
            body.put("uid", uid);
            body.put("app", appId);
            body.put("ts", ts);
            body.put("nonce", nonce);
            body.put("sign", ConnectionManager.sign(new SignParams(uid, appId, ts, nonce)));
            body.put("atom", ConnectionManager.getAtomInfo());
            packet.body = body.toString();
        } catch (Exception e) {
            ConnLog.logError(TAG, "cannot build login", e);
            finish(false);
            return;
        }
        if (timer == null) {
            timer = new TimeoutTimer(ConnectionManager.getExecutor(), ConnectionManager.getReadTimeout(), TimeUnit.MILLISECONDS);
        }
        waiting = true;
        timer.start(() -> {
            if (!waiting) return;
            waiting = false;
            ConnLog.warn(TAG, "login timeout");
            connection.dispatchEvent(new TimeoutEvent(1, timer.getTimeout()));
            finish(false);
        });
        connection.sendPacket(packet, new Connection.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int errCode, Throwable cause) {
                ConnLog.logError(TAG, "login send failed, code " + errCode, cause);
                timer.cancel();
                waiting = false;
                finish(false);
            }
        });
    }

    @Override
    public void onChannelRead(Packet packet) {
        if (!Commands.LOGIN.equals(packet.cmd) || !waiting) return;
        waiting = false;
        timer.cancel();
        if (!ConnUtils.isSuccess(packet)) {
            ConnLog.warn(TAG, "login refused: " + packet);
        }
        finish(ConnUtils.isSuccess(packet));
    }

    private void finish(boolean success) {
        connection.dispatchEvent(new LoginResultEvent(success));
    }

    @Override
    public void onChannelInActive() {
        waiting = false;
        if (timer != null) timer.cancel();
    }

    @Override
    public void onShutdown() {
        onChannelInActive();
    }
}
