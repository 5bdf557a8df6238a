/*
 * Runs the key exchange on the handshake command and holds the session key it yields. start sends
 * the public key through sendAwaited. onChannelRead takes the answer, opens the sealed key with
 * the RsaManager and reports a HandshakeResultEvent through finish. decryptKey and encryptKey give
 * the key to whoever codes frames; both return null for handshake frames, before a successful
 * handshake and after the channel goes.
 */
package com.wellara.conn.core.flow;

import app.connection.ConnectionManager;
import app.connection2.Connection;

import com.wellara.conn.core.Packet;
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
public class Handshake extends AwaitedRequest {
    private static final String TAG = "Handshake";
    private final UInt16 cmd;
    /**
     * Null whenever no handshake has succeeded on the current channel.
     */
    private volatile byte[] sessionKey;

    public Handshake(Connection connection, UInt16 cmd) {
        // Timeout type 0 marks a TimeoutEvent as coming from the handshake.
        super(connection, TAG, "handshake", 0);
        this.cmd = cmd;
        this.timer = new TimeoutTimer(ConnectionManager.getExecutor(), ConnectionManager.getHandshakeTimeout(), TimeUnit.MILLISECONDS);
    }

    public void start() {
        // Cleared first, so a key from an earlier channel is never handed out during the new
        // attempt.
        sessionKey = null;
        Packet packet = connection.createPacket(cmd);
        try {
            JSONObject body = new JSONObject();
            body.put("pubkey", Base64.getEncoder().encodeToString(ConnectionManager.getRsaManager().getPublicKey()));
            packet.body = body.toString();
        } catch (Exception e) {
            ConnLog.logError(TAG, "no handshake key", e);
            // Without a public key the handshake fails at once, and nothing is sent.
            finish(false);
            return;
        }
        sendAwaited(packet);
    }

    /** Key to open an inbound frame. */
    public byte[] decryptKey(Packet packet) {
        // The handshake's own frames get null, since the key does not exist until the answer is
        // opened.
        return cmd.equals(packet.cmd) ? null : sessionKey;
    }

    /** Key to seal an outbound frame. */
    public byte[] encryptKey(Packet packet) {
        return cmd.equals(packet.cmd) ? null : sessionKey;
    }

    @Override
    public void onChannelRead(Packet packet) {
        if (!isAnswer(packet, cmd)) return;
        boolean success = false;
        if (ConnUtils.isSuccess(packet)) {
            try {
                String sealed = new JSONObject(packet.body).getString("key");
                // The key is stored before finish runs, so listeners that react to success can
                // already seal frames with it.
                sessionKey = ConnectionManager.getRsaManager().decrypt(Base64.getDecoder().decode(sealed));
                success = true;
            } catch (Exception e) {
                ConnLog.logError(TAG, "bad handshake answer", e);
            }
        } else {
            ConnLog.warn(TAG, "handshake refused: " + packet);
        }
        // A refused answer, a missing "key" field or a failed decrypt all report failure.
        finish(success);
    }

    @Override
    void finish(boolean success) {
        connection.dispatchEvent(new HandshakeResultEvent(success));
    }

    @Override
    public void onChannelInActive() {
        super.onChannelInActive();
        sessionKey = null;
    }
}
