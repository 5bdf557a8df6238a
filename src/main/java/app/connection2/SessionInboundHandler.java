/*
 * Netty inbound handler that reports channel reads, activation, deactivation, exceptions and user
 * events to its session.
 */
package app.connection2;

import com.wellara.conn.core.Packet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

class SessionInboundHandler extends SimpleChannelInboundHandler<Packet> {
    final Connection session;

    SessionInboundHandler(Connection session) {
        this.session = session;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet response) {
        session.onChannelRead(response);
        // The packet is also passed down the pipeline, so handlers after this one still see it.
        ctx.fireChannelRead(response);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Each event is first passed to the next handler by the superclass, then reported to the
        // session.
        super.channelActive(ctx);
        session.onChannelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        session.onChannelInactive();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        session.onExceptionCaught(cause);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        session.onUserEvent(evt);
    }
}
