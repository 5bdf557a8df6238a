/*
 * Netty initializer that hands each new socket channel's pipeline to the session, which adds its
 * own handlers there.
 */
package app.connection2;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

class SessionChannelInitializer extends ChannelInitializer<SocketChannel> {

    final Connection session;

    SessionChannelInitializer(Connection session) {
        this.session = session;
    }

    @Override
    protected void initChannel(SocketChannel channel) {
        ChannelPipeline pipeline = channel.pipeline();
        session.initPipeline(pipeline);
    }
}
