package app.connection2;

import android.text.TextUtils;

import app.connection.ConnectionManager;

import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.a.a_2;
import com.wellara.conn.core.c.f;
import com.wellara.conn.core.c.h;
import com.wellara.conn.core.e.c.e_2;
import com.wellara.conn.core.e.d.b_2;
import com.wellara.conn.core.e.e.d_2;
import com.wellara.conn.core.g.c_2;
import com.wellara.conn.core.uint.UInt16;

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

/**
 * Base long-lived socket connection. Listeners receive every lifecycle event. Once shutdown() sets
 * closed, channel callbacks return early and reconnect() and connect() do nothing.
 */
public class Connection {
    /**
     * One thread shared by every Connection, so all their channel I/O and Netty future callbacks
     * run on that thread.
     */
    private static final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(1);//can reuse

    private final b_2 messageTracker = new b_2(2000);
    protected final e_2 loginFlow = new e_2(this);
    private volatile String groupId = "";
    private volatile a_2 connectedSession;
    private boolean closed = false;
    private volatile f connector;
    private volatile c_2 reconnectPolicy;
    private final List<com.wellara.conn.core.b_2> listeners;

    private final com.wellara.conn.core.uint.c_2 userInfo;
    private final UInt16 localId;

    protected Connection(com.wellara.conn.core.uint.c_2 userInfo, UInt16 localId) {
        connector = new h();
        // Copy-on-write lets a listener add or remove listeners while being notified, and lets
        // onShutdown clear the list during iteration.
        listeners = new CopyOnWriteArrayList<>();
        this.userInfo = userInfo;
        this.localId = localId;
        addListener(new com.wellara.conn.core.e.b.c_2(this, ConnectionManager.getRetryCount(), com.wellara.conn.core.d.b_2.c));

        addListener(new d_2(this));
        addListener(new ListenerAdapter(this));
        addListener(new com.wellara.conn.core.e.b_2(this));
        // Set last so the policy is bound to a fully built connection with all listeners in place.
        setReconnectPolicy(new com.wellara.conn.core.g.b_2(400, 1.5f, 2_000));
    }


    private ChannelInboundHandlerAdapter createStateHandler() {
        return new SessionInboundHandler(this);
    }

    public String buildArrayPacket(JSONArray bus_buf) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", userInfo.b);
            jsonObject.put("bus_buf", bus_buf);//特别说明！是jsonArray
            return jsonObject.toString();
        } catch (JSONException e) {
            //impossible
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * Accepts the push when either side has no group. For example, gid "" gives true, and an empty
     * local groupId (as after channel loss) also gives true. Otherwise the ids must be equal.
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

    public com.wellara.conn.core.uint.c_2 getUserInfo() {
        return userInfo;
    }


    public b_2 getMessageTracker() {
        return messageTracker;
    }


    /**
     * The p payload starts as {"long-uid": uid}. sendWithLiveId adds liveid to it.
     */
    public com.wellara.conn.core.c_2 createPacket(UInt16 cmd) {
        com.wellara.conn.core.c_2 packet = new com.wellara.conn.core.c_2();
        packet.e = com.wellara.conn.core.d.a_2.a;
        packet.d = localId;
        packet.f = cmd;
        packet.i = ConnectionManager.getAppInfo();
        packet.g = com.wellara.conn.core.j.e_2.a();
        packet.h = com.wellara.conn.core.uint.b_2.a(0L);
        packet.j = com.wellara.conn.core.d.d_2.a;
        packet.l = com.wellara.conn.core.c_2.b;
        packet.c = com.wellara.conn.core.d.c_2.b;
        JSONObject entry = new JSONObject();
        try {
            entry.put("long-uid", userInfo.b);
        } catch (JSONException e) {
            //impossible
            throw new RuntimeException("impossible", e);
        }
        packet.p = entry.toString();
        return packet;
    }

    public void onConnectSuccess(a_2 address, long connectTime) {
        connectedSession = address;
        com.wellara.conn.core.j.e_2.a(listeners, l -> l.onConnectSuccess(address, connectTime));
    }

    public boolean hasChannel() {
        return connector.a() != null;
    }

    public boolean isConnecting() {
        return connector.isConnecting();
    }

    /**
     * Clearing the group makes isSameGroup accept any push, and stops buildPacket from stamping
     * gid until it is set again.
     */
    protected void onChannelInactive() {
        if (isShutdown()) return;
        synchronized (this) {
            setGroupId("");
        }
        com.wellara.conn.core.j.e_2.a(listeners, l -> safeRun(l::onChannelInActive));
    }

    protected void onChannelActive(final ChannelHandlerContext ctx) {
        if (isShutdown()) return;
        com.wellara.conn.core.j.e_2.a(listeners, l -> safeRun(l::onChannelActive));
    }


    protected void onChannelRead(com.wellara.conn.core.c_2 packet) {
        if (isShutdown()) return;
        com.wellara.conn.core.j.e_2.a(listeners, l -> safeRun(() -> l.onChannelRead(packet)));
    }

    /**
     * Not wrapped in safeRun, because safeRun itself calls this method and would recurse on a
     * failing listener.
     */
    protected void onExceptionCaught(Throwable cause) {
        if (isShutdown()) return;
        com.wellara.conn.core.j.e_2.a(listeners, l -> l.onExceptionCaught(cause));
    }

    public void onConnectStart() {
        com.wellara.conn.core.j.e_2.a(listeners, com.wellara.conn.core.b_2::onConnectStart);
    }

    /**
     * Notifies listeners before retrying. reconnect ignores the call if already shut down or
     * connecting.
     */
    public void onConnectFailed(Throwable cause, long costTime) {
        com.wellara.conn.core.j.e_2.a(listeners, l -> l.onConnectFailed(cause, costTime));
        reconnect("connect failed");
    }

    public void onConnectCanceled(a_2 host, long costTime) {
        com.wellara.conn.core.j.e_2.a(listeners, l -> l.onConnectCanceled(host, costTime));
    }

    protected void onShutdown() {
        synchronized (this) {
            com.wellara.conn.core.j.e_2.b(closed);
        }
        // The list is cleared after notifying, so later events reach no listener.
        com.wellara.conn.core.j.e_2.a(listeners, com.wellara.conn.core.b_2::onShutdown);
        listeners.clear();
    }

    protected void onUserEvent(Object evt) {
        if (isShutdown()) return;
        com.wellara.conn.core.j.e_2.a(listeners, l -> safeRun(() -> l.onUserEvent(evt)));
    }

    /**
     * closed is set under the lock before the connector is touched, so callbacks triggered
     * meanwhile see isShutdown() true. Listeners are then notified outside the lock.
     */
    public void shutdown() {
        synchronized (this) {
            closed = true;
            connector.b();
        }
        onShutdown();
    }

    public synchronized boolean isShutdown() {
        return closed;
    }

    public final void reconnect(String reason) {
        // Skipping while a connect is in progress avoids parallel attempts.
        if (isShutdown() || isConnecting()) return;
        com.wellara.conn.core.j.c_2.a(TAG, "reconnect, reason: " + reason);
        connector.b();
        reconnectPolicy.a(reason);
    }

    public a_2 getDefaultConfig() {
        return ConnectionManager.getServerAddress();
    }

    /**
     * Catches Exception but not Error. A listener failure is logged and passed to
     * onExceptionCaught so the rest still run.
     */
    private void safeRun(Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            com.wellara.conn.core.j.c_2.a(TAG, "exception caught", e);
            onExceptionCaught(e);
        }
    }

    protected void addInboundHandlers(ChannelPipeline pipeline) {

    }

    protected void addOutboundHandlers(ChannelPipeline pipeline) {

    }

    /**
     * Netty runs inbound handlers head to tail and outbound handlers tail to head. Reads therefore
     * go decoder, subclass inbound, state handler, read timeout. Writes go subclass outbound,
     * encoder, write timeout (5 s). The getBufferSize() value is used as seconds.
     */
    protected final void initPipeline(ChannelPipeline pipeline) {
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5, TimeUnit.SECONDS));
        pipeline.addLast("inke-Encoder", new com.wellara.conn.core.b.c_2());
        addOutboundHandlers(pipeline);
        pipeline.addLast("inke-Decoder", new com.wellara.conn.core.b.a_2());
        addInboundHandlers(pipeline);
        pipeline.addLast("inke-watch-conn-state", createStateHandler());
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(ConnectionManager.getBufferSize(), TimeUnit.SECONDS));
    }

    public void setConnector(f connector) {
        this.connector = connector;
    }

    public void setReconnectPolicy(c_2 reconnectPolicy) {
        this.reconnectPolicy = reconnectPolicy;
        reconnectPolicy.a(this);
    }

    public void removeListener(com.wellara.conn.core.b_2 l) {
        listeners.remove(l);
    }

    public a_2 getConnectedSession() {
        return connectedSession;
    }

    private static final String TAG = "Connection";

    public Future<Void> sendMessage(UInt16 sid, JSONObject bus_buf, Callback callback) {
        String buildPacket = buildPacket(bus_buf);
        com.wellara.conn.core.c_2 packet = createPacket(sid);
        packet.o = buildPacket;
        return sendPacket(packet, callback);
    }

    /**
     * Mutates the caller's bus_buf, adding gid and clientId only when a group is set. A null
     * bus_buf leaves the bus_buf key out. Example: {"uid":…, "bus_buf":{…, "gid":"g1",
     * "clientId":…}}.
     */
    public String buildPacket(JSONObject bus_buf) {
        try {
            if (bus_buf != null && !TextUtils.isEmpty(groupId)) {
                bus_buf.put("gid", groupId);
                bus_buf.put("clientId", com.wellara.conn.core.j.e_2.a(userInfo.b));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", userInfo.b);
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
     * callback must be non-null. Codes: -1 no channel, -3 not writable, -2 write failure or thrown
     * exception. A cancelled write calls neither method. Null is returned whenever no write future
     * was obtained.
     */
    public Future<Void> sendPacket(com.wellara.conn.core.c_2 packet, Callback callback) {
        Channel channel = connector.a();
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
            // Runs on the channel's event loop once the write completes.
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
        com.wellara.conn.core.c_2 createPacket = createPacket(com.wellara.conn.core.d.b_2.h);
        //添加liveid
        try {
            JSONObject p;
            String strPPayload = createPacket.p;
            if (TextUtils.isEmpty(strPPayload)) {
                p = new JSONObject();
            } else {
                p = new JSONObject(strPPayload);
            }
            p.put("liveid", liveId);
            createPacket.p = p.toString();
        } catch (Exception e) {
            com.wellara.conn.core.j.c_2.a(TAG, "添加liveid发生异常", e);
        }

        sendPacket(createPacket, callback);
    }

    public void dispatchEvent(Object evt) {
        onUserEvent(evt);
    }

    public void addListener(com.wellara.conn.core.b_2 l) {
        listeners.add(l);
    }


    public void connect(String reason) {
        if (isShutdown()) {
            com.wellara.conn.core.j.c_2.c(TAG, "has shutdown, should not connect");
            return;
        }
        // An existing or pending channel is reused rather than replaced.
        if (hasChannel() || isConnecting()) {
            com.wellara.conn.core.j.c_2.c(TAG, getClass().getSimpleName() +
                    " channel Active or isConnecting, no need to build new connection");
            return;
        }
        com.wellara.conn.core.j.c_2.b(TAG, "connect, reason: " + reason);
        final Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ConnectionManager.getConnectTimeout());
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.handler(new SessionChannelInitializer(this));
        connector.a(bootstrap, this);
    }
}
