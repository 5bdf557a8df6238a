/*
 * Runs one Netty TCP client session that exchanges Packet objects and passes each lifecycle event
 * to a copy-on-write list of ConnectionListener objects. connect() builds a Bootstrap on a shared
 * one-thread event loop and hands it to the Connector, and the pipeline from initPipeline feeds
 * channel events back through the protected on* methods. Outgoing messages are built by
 * createPacket and buildPacket and written by sendPacket, which reports the outcome through a
 * Callback. shutdown() sets the closed flag under the object lock, after which channel callbacks
 * return early and the listener list is cleared. Connect failures go to reconnect(), which defers
 * to the bound ReconnectPolicy.
 */
package app.connection2;

import android.text.TextUtils;

import app.connection.ConnectionManager;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.channel.Connector;
import com.wellara.conn.core.channel.DefaultChannelHandler;
import com.wellara.conn.core.codec.FrameDecoder;
import com.wellara.conn.core.codec.PacketEncoder;
import com.wellara.conn.core.common.BackoffPolicy;
import com.wellara.conn.core.common.ReconnectPolicy;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.flow.FailureHandler;
import com.wellara.conn.core.flow.Heartbeat;
import com.wellara.conn.core.flow.LoginFlow;
import com.wellara.conn.core.flow.ReconnectHandler;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.reliable.MessageTracker;
import com.wellara.conn.core.uint.UInt;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.ULong;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection {
    /**
     * Static, so every Connection instance shares this single event-loop thread for its socket
     * I/O.
     */
    private static final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(1);//can reuse

    private final MessageTracker messageTracker = new MessageTracker(2000);
    protected final LoginFlow loginFlow = new LoginFlow(this);
    /**
     * An empty string means no group: buildPacket then adds no gid, and isSameGroup accepts every
     * push.
     */
    private volatile String groupId = "";
    private volatile ServerAddress connectedAddress;
    /**
     * Not volatile; it is read and written only under this object's monitor, in shutdown(),
     * onShutdown() and the synchronized isShutdown().
     */
    private boolean closed = false;
    private volatile Connector connector;
    private volatile ReconnectPolicy reconnectPolicy;
    /**
     * Copy-on-write lets listeners be added or removed while a dispatch is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<ConnectionListener> listeners;

    private final ULong userInfo;
    private final UInt16 version;

    /**
     * Registers the four built-in listeners before any subclass constructor body can add its own,
     * then binds a backoff reconnect policy to this connection.
     */
    protected Connection(ULong userInfo, UInt16 version) {
        connector = new DefaultChannelHandler();
        listeners = new CopyOnWriteArrayList<>();
        this.userInfo = userInfo;
        this.version = version;
        addListener(new Heartbeat(this, ConnectionManager.getHeartbeatInterval(), Commands.HEARTBEAT));

        addListener(new ReconnectHandler(this));
        addListener(new ListenerAdapter(this));
        addListener(new FailureHandler(this));
        setReconnectPolicy(new BackoffPolicy(400, 1.5f, 2_000));
    }


    private ChannelInboundHandlerAdapter createStateHandler() {
        return new SessionInboundHandler(this);
    }

    /**
     * Unlike buildPacket, this variant never adds gid or clientId to the payload.
     */
    public String buildArrayPacket(JSONArray bus_buf) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", userInfo.uid);
            jsonObject.put("bus_buf", bus_buf);//特别说明！是jsonArray
            return jsonObject.toString();
        } catch (JSONException e) {
            //impossible
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * A push is rejected only when both ids are non-empty and differ. For example, gid "a" with
     * group "b" gives false, gid "a" with group "" gives true, and a push with no gid gives ""
     * from optString and so true.
     */
    public boolean isSameGroup(JSONObject push) {
        String gid = push.optString("gid");
        String groupId = getGroupId();
        return TextUtils.isEmpty(gid) || TextUtils.isEmpty(groupId) || TextUtils.equals(gid, groupId);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ULong getUserInfo() {
        return userInfo;
    }


    public MessageTracker getMessageTracker() {
        return messageTracker;
    }


    /**
     * Fills every header field with fixed defaults and draws a fresh sequence number from
     * ConnUtils.nextSeq. The header becomes a JSON string carrying the uid under "long-uid", and
     * body is left for the caller to set.
     */
    public Packet createPacket(UInt16 cmd) {
        Packet packet = new Packet();
        packet.magic = Packet.MAGIC;
        packet.version = version;
        packet.cmd = cmd;
        packet.appInfo = ConnectionManager.getAppInfo();
        packet.seq = ConnUtils.nextSeq();
        packet.reserved = UInt.of(0L);
        packet.clientType = Packet.CLIENT_TYPE;
        packet.encrypt = Packet.PLAIN;
        packet.resCode = ResCode.SUCCESS;
        JSONObject entry = new JSONObject();
        try {
            entry.put("long-uid", userInfo.uid);
        } catch (JSONException e) {
            //impossible
            throw new RuntimeException("impossible", e);
        }
        packet.header = entry.toString();
        return packet;
    }

    public void onConnectSuccess(ServerAddress address, long connectTime) {
        // Stored before listeners run, so a listener calling getConnectedAddress sees the new
        // address.
        connectedAddress = address;
        ConnUtils.forEach(listeners, l -> l.onConnectSuccess(address, connectTime));
    }

    public boolean hasChannel() {
        return connector.channel() != null;
    }

    public boolean isConnecting() {
        return connector.isConnecting();
    }

    protected void onChannelInactive() {
        if (isShutdown()) return;
        // Clearing the group on disconnect stops later messages from carrying a stale gid until a
        // group is set again.
        synchronized (this) {
            setGroupId("");
        }
        // safeRun isolates each listener, so one throwing listener does not stop the rest from
        // being notified.
        ConnUtils.forEach(listeners, l -> safeRun(l::onChannelInActive));
    }

    protected void onChannelActive(final ChannelHandlerContext ctx) {
        if (isShutdown()) return;
        ConnUtils.forEach(listeners, l -> safeRun(l::onChannelActive));
    }


    protected void onChannelRead(Packet packet) {
        if (isShutdown()) return;
        ConnUtils.forEach(listeners, l -> safeRun(() -> l.onChannelRead(packet)));
    }

    protected void onExceptionCaught(Throwable cause) {
        if (isShutdown()) return;
        // Not wrapped in safeRun, because safeRun itself reports here; an exception thrown by a
        // listener in this method propagates to the caller.
        ConnUtils.forEach(listeners, l -> l.onExceptionCaught(cause));
    }

    public void onConnectStart() {
        ConnUtils.forEach(listeners, ConnectionListener::onConnectStart);
    }

    public void onConnectFailed(Throwable cause, long costTime) {
        // Listeners are told first, then a reconnect is requested; reconnect does nothing if the
        // connection is shut down or still connecting.
        ConnUtils.forEach(listeners, l -> l.onConnectFailed(cause, costTime));
        reconnect("connect failed");
    }

    public void onConnectCanceled(ServerAddress host, long costTime) {
        ConnUtils.forEach(listeners, l -> l.onConnectCanceled(host, costTime));
    }

    /**
     * Passes the closed flag to ConnUtils.checkState; shutdown() sets that flag before calling
     * here. Listeners get onShutdown once, and the list is then emptied so later events reach none
     * of them.
     */
    protected void onShutdown() {
        synchronized (this) {
            ConnUtils.checkState(closed);
        }
        ConnUtils.forEach(listeners, ConnectionListener::onShutdown);
        listeners.clear();
    }

    protected void onUserEvent(Object evt) {
        if (isShutdown()) return;
        ConnUtils.forEach(listeners, l -> safeRun(() -> l.onUserEvent(evt)));
    }

    public void shutdown() {
        // Setting closed and closing the connector inside the same lock means that a channel
        // callback which then checks isShutdown sees true and returns early.
        synchronized (this) {
            closed = true;
            connector.close();
        }
        onShutdown();
    }

    public synchronized boolean isShutdown() {
        return closed;
    }

    /**
     * Closing the current channel before scheduling matters because connect() refuses to start
     * while hasChannel() is true.
     */
    public final void reconnect(String reason) {
        if (isShutdown() || isConnecting()) return;
        ConnLog.info(TAG, "reconnect, reason: " + reason);
        connector.close();
        reconnectPolicy.schedule(reason);
    }

    public ServerAddress getServerAddress() {
        return ConnectionManager.getServerAddress();
    }

    /**
     * Logs the exception and forwards it to onExceptionCaught instead of letting it escape the
     * listener loop.
     */
    private void safeRun(Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            ConnLog.error(TAG, "exception caught", e);
            onExceptionCaught(e);
        }
    }

    /**
     * Hook for subclasses; the base pipeline adds nothing here.
     */
    protected void addInboundHandlers(ChannelPipeline pipeline) {

    }

    protected void addOutboundHandlers(ChannelPipeline pipeline) {

    }

    /**
     * Netty runs inbound handlers head to tail and outbound handlers tail to head. Reads therefore
     * go decoder, subclass inbound, state handler, read timeout. Writes go subclass outbound,
     * encoder, write timeout (5 s). The getReadIdleTimeout() value is used as seconds.
     */
    protected final void initPipeline(ChannelPipeline pipeline) {
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5, TimeUnit.SECONDS));
        pipeline.addLast("inke-Encoder", new PacketEncoder());
        addOutboundHandlers(pipeline);
        pipeline.addLast("inke-Decoder", new FrameDecoder());
        addInboundHandlers(pipeline);
        pipeline.addLast("inke-watch-conn-state", createStateHandler());
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(ConnectionManager.getReadIdleTimeout(), TimeUnit.SECONDS));
    }

    public void setConnector(Connector connector) {
        this.connector = connector;
    }

    public void setReconnectPolicy(ReconnectPolicy reconnectPolicy) {
        this.reconnectPolicy = reconnectPolicy;
        reconnectPolicy.bind(this);
    }

    public void removeListener(ConnectionListener l) {
        listeners.remove(l);
    }

    public ServerAddress getConnectedAddress() {
        return connectedAddress;
    }

    private static final String TAG = "Connection";

    /**
     * buildPacket may modify bus_buf in place by adding gid and clientId.
     */
    public Future<Void> sendMessage(UInt16 cmd, JSONObject bus_buf, Callback callback) {
        String buildPacket = buildPacket(bus_buf);
        Packet packet = createPacket(cmd);
        packet.body = buildPacket;
        return sendPacket(packet, callback);
    }

    public String buildPacket(JSONObject bus_buf) {
        try {
            // Both conditions are needed: a null bus_buf, or no group set, leaves the payload
            // without gid and clientId.
            if (bus_buf != null && !TextUtils.isEmpty(groupId)) {
                bus_buf.put("gid", groupId);
                bus_buf.put("clientId", ConnUtils.clientId(userInfo.uid));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", userInfo.uid);
            jsonObject.put("bus_buf", bus_buf);
            return jsonObject.toString();
        } catch (JSONException e) {
            //impossible
            throw new RuntimeException("impossible", e);
        }
    }


    public interface Callback {
        void onSuccess();

        void onFail(int errCode, Throwable cause);
    }

    /**
     * Error codes passed to onFail: -1 when there is no channel, -3 when Netty reports the channel
     * unwritable, and -2 when the write fails, either synchronously or in the future. Every
     * failure path returns null, and a cancelled write calls neither callback method.
     */
    public Future<Void> sendPacket(Packet packet, Callback callback) {
        Channel channel = connector.channel();
        if (channel == null) {
            callback.onFail(-1, new InkeConnException("connect is not alive"));
            return null;
        }
        if (!channel.isWritable()) {
            callback.onFail(-3, new InkeConnException("connection is not isWritable"));
            return null;
        }
        try {
            Future<Void> nettyFuture = channel.writeAndFlush(packet);
            // addListener returns the same write future, so callers get the Netty future they
            // could also wait on.
            return nettyFuture.addListener(future -> {
                if (future.isCancelled()) return;
                if (future.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFail(-2, future.cause());
                }
            });
        } catch (Exception ex) {
            callback.onFail(-2, ex);
        }
        return null;
    }

    public void sendWithLiveId(String liveId, Callback callback) {
        Packet packet = createPacket(Commands.SYNC_HISTORY);
        //添加liveid
        try {
            JSONObject p;
            String strPPayload = packet.header;
            // Parses the JSON header made by createPacket and adds "liveid" to it. If that fails,
            // the error is logged and the packet is still sent with its original header.
            if (TextUtils.isEmpty(strPPayload)) {
                p = new JSONObject();
            } else {
                p = new JSONObject(strPPayload);
            }
            p.put("liveid", liveId);
            packet.header = p.toString();
        } catch (Exception e) {
            ConnLog.error(TAG, "添加liveid发生异常", e);
        }

        // The write future is discarded, so the outcome arrives only through the callback.
        sendPacket(packet, callback);
    }

    public void dispatchEvent(Object evt) {
        onUserEvent(evt);
    }

    public void addListener(ConnectionListener l) {
        listeners.add(l);
    }


    public void connect(String reason) {
        if (isShutdown()) {
            ConnLog.warn(TAG, "has shutdown, should not connect");
            return;
        }
        // Prevents a second socket while one exists or a connect is pending; reconnect() closes
        // the channel first so that this check passes.
        if (hasChannel() || isConnecting()) {
            ConnLog.warn(TAG, getClass().getSimpleName() +
                    " channel Active or isConnecting, no need to build new connection");
            return;
        }
        ConnLog.info(TAG, "connect, reason: " + reason);
        final Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ConnectionManager.getConnectTimeout());
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.handler(new SessionChannelInitializer(this));
        // The Connector performs the actual connect; SessionChannelInitializer receives this
        // connection for setting up each new channel.
        connector.connect(bootstrap, this);
    }
}
