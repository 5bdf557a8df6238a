package app.connection2;

import com.wellara.conn.core.b.g;
import com.wellara.conn.core.d.b_2;
import com.wellara.conn.core.d.e_2;
import com.wellara.conn.core.e.a.d_2;
import com.wellara.conn.core.e.c.f;
import com.wellara.conn.core.uint.c_2;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

/**
 * Flow: channel active, then handshake, then a successful handshake event starts login, and a
 * successful login event means business messages can flow.
 */
public class HandshakeConnection extends Connection {
    private final d_2 handshake = new d_2(this, b_2.a);

    public HandshakeConnection(c_2 userInfo) {
        super(userInfo, e_2.a);
        // Added after the base listeners, with handshake ahead of loginFlow.
        addListener(handshake);
        //登录逻辑
        addListener(loginFlow);
    }

    @Override
    protected void onChannelActive(ChannelHandlerContext ctx) {
        super.onChannelActive(ctx);
        com.wellara.conn.core.j.c_2.b("HandshakeConnection", "1. channelActive, start handshake");
        handshake.a();
    }


    @Override
    protected void onUserEvent(Object evt) {
        // Listeners see the event before it drives the next step.
        super.onUserEvent(evt);
        if (evt instanceof com.wellara.conn.core.e.a.e_2 && ((com.wellara.conn.core.e.a.e_2) evt).a) {
            com.wellara.conn.core.j.c_2.b("HandshakeConnection", "2. handshake success, start login");
            loginFlow.a();
            return;
        }

        if (evt instanceof f && ((f) evt).a) {
            com.wellara.conn.core.j.c_2.b("HandshakeConnection", "3. login success, prepared for business msg. Oh Ye!");
            return;
        }
    }


    /**
     * Inbound order after the decoder: body decode, decrypt, then duplicate filtering. It shares
     * the message tracker with reliable-support.
     */
    @Override
    protected void addInboundHandlers(ChannelPipeline pipeline) {
        super.addInboundHandlers(pipeline);
        pipeline.addLast("inke-decode-body", new g(this));
        //握手
        pipeline.addLast("inke-decrypt", new com.wellara.conn.core.b.b_2(this, handshake::a));
        pipeline.addLast("unique-msg", new com.wellara.conn.core.e.d.c_2(getMessageTracker()));
    }

    /**
     * These are added after the encoder, so on write encrypt runs first, then reliable-support,
     * then the encoder.
     */
    @Override
    protected void addOutboundHandlers(ChannelPipeline pipeline) {
        super.addOutboundHandlers(pipeline);
        pipeline.addLast("reliable-support", new com.wellara.conn.core.e.d.d_2(getMessageTracker()));
        pipeline.addLast("inke-encrypt", new com.wellara.conn.core.b.d_2(this, handshake::b));
    }
}
