package com.wellara.conn.core.flow;

import app.connection.ConnectionManager;
import app.connection2.Connection;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.timer.TimeoutTimer;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.conn.core.uint.UInt16;

import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Sends the client's RSA public key ({"pubkey": base64}); the server answers with a fresh AES
 * session key sealed with it ({"key": base64}). The key then encrypts every frame but the
 * handshake's own, until the channel goes.
 */
public class Handshake implements ConnectionListener {
    private static final String TAG = "Handshake";
    private final Connection connection;
    private final UInt16 cmd;
    private final TimeoutTimer timer;
    private volatile byte[] sessionKey;
    private volatile boolean waiting;

    public Handshake(Connection connection, UInt16 cmd) {
        this.connection = connection;
        this.cmd = cmd;
        this.timer = new TimeoutTimer(ConnectionManager.getExecutor(), ConnectionManager.getHandshakeTimeout(), TimeUnit.MILLISECONDS);
    }

    public void start() {
        sessionKey = null;
        Packet packet = connection.createPacket(cmd);
        try {
            JSONObject body = new JSONObject();
            body.put("pubkey", Base64.getEncoder().encodeToString(ConnectionManager.getRsaManager().getPublicKey()));
            packet.body = body.toString();
        } catch (Exception e) {
            ConnLog.logError(TAG, "no handshake key", e);
            finish(false);
            return;
        }
        waiting = true;
        timer.start(() -> {
            if (!waiting) return;
            waiting = false;
            ConnLog.warn(TAG, "handshake timeout");
            connection.dispatchEvent(new TimeoutEvent(0, timer.getTimeout()));
            finish(false);
        });
        connection.sendPacket(packet, new Connection.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int errCode, Throwable cause) {
                ConnLog.logError(TAG, "handshake send failed, code " + errCode, cause);
                timer.cancel();
                waiting = false;
                finish(false);
            }
        });
    }

    /** Key to open an inbound frame. */
    public byte[] decryptKey(Packet packet) {
        return cmd.equals(packet.cmd) ? null : sessionKey;
    }

    /** Key to seal an outbound frame. */
    public byte[] encryptKey(Packet packet) {
        return cmd.equals(packet.cmd) ? null : sessionKey;
    }

    @Override
    public void onChannelRead(Packet packet) {
        if (!cmd.equals(packet.cmd) || !waiting) return;
        waiting = false;
        timer.cancel();
        boolean success = false;
        if (ConnUtils.isSuccess(packet)) {
            try {
                String sealed = new JSONObject(packet.body).getString("key");
                sessionKey = ConnectionManager.getRsaManager().decrypt(Base64.getDecoder().decode(sealed));
                success = true;
            } catch (Exception e) {
                ConnLog.logError(TAG, "bad handshake answer", e);
            }
        } else {
            ConnLog.warn(TAG, "handshake refused: " + packet);
        }
        finish(success);
    }

    private void finish(boolean success) {
        connection.dispatchEvent(new HandshakeResultEvent(success));
    }

    @Override
    public void onChannelInActive() {
        waiting = false;
        timer.cancel();
        sessionKey = null;
    }

    @Override
    public void onShutdown() {
        onChannelInActive();
    }
}
