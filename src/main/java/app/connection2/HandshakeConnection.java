/*
 * Adds an encrypted, handshake-first session to Connection. When the channel becomes active the
 * Handshake starts, a successful HandshakeResultEvent starts the login flow, and a successful
 * LoginResultEvent is only logged. Inbound it adds body decoding, decryption and duplicate
 * filtering, and outbound reliable tracking and encryption, with both sides sharing the base class
 * MessageTracker.
 */
package app.connection2;

import com.wellara.conn.core.codec.BodyDecoder;
import com.wellara.conn.core.codec.DecryptHandler;
import com.wellara.conn.core.codec.EncryptHandler;
import com.wellara.conn.core.event.login.LoginResultEvent;
import com.wellara.conn.core.flow.Handshake;
import com.wellara.conn.core.flow.HandshakeResultEvent;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.protocol.ProtocolVersions;
import com.wellara.conn.core.reliable.ReliableSupportHandler;
import com.wellara.conn.core.reliable.UniqueMsgHandler;
import com.wellara.conn.core.uint.ULong;
import com.wellara.conn.core.util.ConnLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

public class HandshakeConnection extends Connection {
    private final Handshake handshake = new Handshake(this, Commands.HANDSHAKE);

    public HandshakeConnection(ULong userInfo) {
        super(userInfo, ProtocolVersions.DEFAULT);
        // Added after the base class listeners, so handshake and login hear each event after the
        // heartbeat, reconnect, adapter and failure listeners.
        addListener(handshake);
        //登录逻辑
        addListener(loginFlow);
    }

    @Override
    protected void onChannelActive(ChannelHandlerContext ctx) {
        // Listeners are notified of the active channel before the handshake begins.
        super.onChannelActive(ctx);
        ConnLog.info("HandshakeConnection", "1. channelActive, start handshake");
        handshake.start();
    }


    @Override
    protected void onUserEvent(Object evt) {
        // Every listener sees the event through super first; only then does this method move to
        // the next stage.
        super.onUserEvent(evt);
        if (evt instanceof HandshakeResultEvent && ((HandshakeResultEvent) evt).success) {
            ConnLog.info("HandshakeConnection", "2. handshake success, start login");
            loginFlow.start();
            return;
        }

        if (evt instanceof LoginResultEvent && ((LoginResultEvent) evt).success) {
            ConnLog.info("HandshakeConnection", "3. login success, prepared for business msg. Oh Ye!");
            return;
        }
    }


    @Override
    protected void addInboundHandlers(ChannelPipeline pipeline) {
        super.addInboundHandlers(pipeline);
        pipeline.addLast("inke-decode-body", new BodyDecoder(this));
        //握手
        pipeline.addLast("inke-decrypt", new DecryptHandler(this, handshake::decryptKey));
        pipeline.addLast("unique-msg", new UniqueMsgHandler(getMessageTracker()));
    }

    @Override
    protected void addOutboundHandlers(ChannelPipeline pipeline) {
        super.addOutboundHandlers(pipeline);
        // Netty runs outbound handlers tail to head, so writes pass encryption, then
        // reliable-support, then the base encoder.
        pipeline.addLast("reliable-support", new ReliableSupportHandler(getMessageTracker()));
        pipeline.addLast("inke-encrypt", new EncryptHandler(this, handshake::encryptKey));
    }
}
