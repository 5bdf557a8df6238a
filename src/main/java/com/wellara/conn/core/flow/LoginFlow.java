/*
 * Builds and sends the login request, then turns the LOGIN answer into a LoginResultEvent. start
 * reads the user id and app id and signs them with a fresh time and nonce. It creates the timer on
 * first use and passes the packet to sendAwaited. onChannelRead accepts only the awaited answer.
 */
package com.wellara.conn.core.flow;

import app.connection.ConnectionManager;
import app.connection2.Connection;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.auth.sign.SignParams;
import com.wellara.conn.core.event.login.LoginResultEvent;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.timer.TimeoutTimer;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Logs the user in: LOGIN with {"uid", "app", "ts", "nonce", "sign", "atom"}; the answer's resCode
 * gives the LoginResultEvent. No answer within the login timeout fails it.
 */
public class LoginFlow extends AwaitedRequest {
    private static final String TAG = "LoginFlow";

    public LoginFlow(Connection connection) {
        // Timeout type 1 marks a TimeoutEvent as coming from the login.
        super(connection, TAG, "login", 1);
    }

    public void start() {
        Packet packet = connection.createPacket(Commands.LOGIN);
        long uid = connection.getUserInfo().uid;
        long appId = ConnectionManager.getAppInfo().longValue();
        try {
            long ts = ConnUtils.now();
            // A new nonce and time on every attempt make each signed body differ from earlier
            // ones.
            String nonce = UUID.randomUUID().toString();
            JSONObject body = new JSONObject();
            body.put("uid", uid);
            body.put("app", appId);
            body.put("ts", ts);
            body.put("nonce", nonce);
            // The signature covers uid, app id, ts and nonce, the same values that go into the
            // body.
            body.put("sign", ConnectionManager.sign(new SignParams(uid, appId, ts, nonce)));
            body.put("atom", ConnectionManager.getAtomInfo());
            packet.body = body.toString();
        } catch (Exception e) {
            ConnLog.logError(TAG, "cannot build login", e);
            // If the body cannot be built, the login fails without sending anything or starting a
            // timer.
            finish(false);
            return;
        }
        // The timer is made once and reused by later starts; each start replaces any timeout still
        // pending.
        if (timer == null) {
            timer = new TimeoutTimer(ConnectionManager.getExecutor(), ConnectionManager.getLoginTimeout(), TimeUnit.MILLISECONDS);
        }
        sendAwaited(packet);
    }

    @Override
    public void onChannelRead(Packet packet) {
        if (!isAnswer(packet, Commands.LOGIN)) return;
        if (!ConnUtils.isSuccess(packet)) {
            ConnLog.warn(TAG, "login refused: " + packet);
        }
        // The result is success only when the answer's resCode equals ResCode.SUCCESS.
        finish(ConnUtils.isSuccess(packet));
    }

    @Override
    void finish(boolean success) {
        connection.dispatchEvent(new LoginResultEvent(success));
    }
}
