// Stand-in for the app's long-connection server: speaks the frame protocol of com.wellara.conn.core (handshake, login, heartbeat, business messages, subscribe, history, push) on 127.0.0.1.
package server.conn;

import com.wellara.conn.core.Packet;
import com.wellara.conn.core.auth.sign.SignParams;
import com.wellara.conn.core.codec.BodyDecoder;
import com.wellara.conn.core.codec.DecryptHandler;
import com.wellara.conn.core.codec.EncryptHandler;
import com.wellara.conn.core.codec.FrameDecoder;
import com.wellara.conn.core.codec.PacketEncoder;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.protocol.ProtocolVersions;
import com.wellara.conn.core.uint.UInt;
import com.wellara.conn.core.uint.UInt16;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start with {@code new ConnServer(port).start()} (port 0 takes a free one; {@link #fromSettings()}
 * reads the setting "conn.server.port") and read the bound port from {@link #getPort()}.
 * Replies carry the request's seq; frames it starts itself carry its own.
 */
public class ConnServer {
    public static final UInt16 REFUSED = UInt16.of(1);
    private static final int HISTORY_SIZE = 50;

    private final int requestedPort;
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong(0x10000000L);
    private final SecureRandom random = new SecureRandom();
    private Channel serverChannel;

    public ConnServer(int port) {
        this.requestedPort = port;
    }

    public static ConnServer fromSettings() {
        return new ConnServer(Integer.getInteger("conn.server.port", 0));
    }

    public static void main(String[] args) throws Exception {
        ConnServer server = fromSettings().start();
        System.out.println("conn server listening on 127.0.0.1:" + server.getPort());
        server.serverChannel.closeFuture().sync();
    }

    public ConnServer start() throws InterruptedException {
        serverChannel = new ServerBootstrap()
                .group(group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new FrameDecoder(), new PacketEncoder(), new Session());
                    }
                })
                .bind("127.0.0.1", requestedPort).sync().channel();
        return this;
    }

    public int getPort() {
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    /** "127.0.0.1:port", the form the connection config carries. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        if (serverChannel != null) serverChannel.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
    }

    /** Logged-in sessions (one per open client channel). */
    public int loggedInCount() {
        int count = 0;
        for (Session session : sessions) {
            if (session.uid != null) count++;
        }
        return count;
    }

    /** Delivers a message (SEND_MSG) to every session subscribed to the live id and keeps it for history. */
    public void publish(String liveId, JSONObject message) {
        List<JSONObject> kept = history.computeIfAbsent(liveId, k -> new CopyOnWriteArrayList<>());
        kept.add(message);
        if (kept.size() > HISTORY_SIZE) kept.remove(0);
        for (Session session : sessions) {
            if (session.rooms.contains(liveId)) {
                session.send(Commands.SEND_MSG, ProtocolVersions.DEFAULT, nextSeq(), ResCode.SUCCESS, message.toString());
            }
        }
    }

    /** Sends a message (SEND_MSG) to each logged-in session of the user. */
    public void sendToUser(long uid, JSONObject message) {
        for (Session session : sessions) {
            if (session.uid != null && session.uid == uid) {
                session.send(Commands.SEND_MSG, ProtocolVersions.DEFAULT, nextSeq(), ResCode.SUCCESS, message.toString());
            }
        }
    }

    /**
     * Pushes items (PUSH) to the user's sessions; withAck uses ProtocolVersions.WITH_ACK, and the
     * client's PUSH_ACK is answered with a PUSH_ACK_RESPONSE naming the same tasks.
     */
    public void push(long uid, JSONArray items, boolean withAck) {
        for (Session session : sessions) {
            if (session.uid != null && session.uid == uid) {
                session.send(Commands.PUSH, withAck ? ProtocolVersions.WITH_ACK : ProtocolVersions.DEFAULT,
                        nextSeq(), ResCode.SUCCESS, items.toString());
            }
        }
    }

    private UInt nextSeq() {
        return UInt.of(seq.incrementAndGet());
    }

    private class Session extends SimpleChannelInboundHandler<ByteBuf> {
        final Set<String> rooms = ConcurrentHashMap.newKeySet();
        volatile Long uid;
        volatile byte[] key;
        Channel channel;

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            channel = ctx.channel();
            sessions.add(this);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            sessions.remove(this);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) throws Exception {
            Packet in = BodyDecoder.parse(frame);
            if (in.encrypt == Packet.ENCRYPTED) {
                if (key == null) {
                    ctx.close();
                    return;
                }
                in.payload = DecryptHandler.decrypt(key, in.payload);
            }
            in.body = new String(in.payload, StandardCharsets.UTF_8);
            if (Commands.HANDSHAKE.equals(in.cmd)) {
                handshake(in);
            } else if (Commands.LOGIN.equals(in.cmd)) {
                login(in);
            } else if (Commands.HEARTBEAT.equals(in.cmd)) {
                reply(in, ResCode.SUCCESS, "");
            } else if (Commands.SUBSCRIBE.equals(in.cmd)) {
                subscribe(in);
            } else if (uid == null) {
                reply(in, REFUSED, "{\"error\":\"not logged in\"}");
            } else if (Commands.SEND_MSG.equals(in.cmd)) {
                message(in);
            } else if (Commands.SYNC_HISTORY.equals(in.cmd)) {
                history(in);
            } else if (Commands.PUSH_ACK.equals(in.cmd)) {
                JSONArray tasks = new JSONObject(in.body).optJSONArray("bus_buf");
                send(Commands.PUSH_ACK_RESPONSE, ProtocolVersions.WITH_ACK, in.seq, ResCode.SUCCESS,
                        tasks == null ? "[]" : tasks.toString());
            }
        }

        private void handshake(Packet in) throws Exception {
            byte[] publicKey = Base64.getDecoder().decode(new JSONObject(in.body).getString("pubkey"));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
            byte[] sessionKey = new byte[16];
            random.nextBytes(sessionKey);
            key = null;
            reply(in, ResCode.SUCCESS, new JSONObject().put("key", Base64.getEncoder().encodeToString(rsa.doFinal(sessionKey))).toString());
            key = sessionKey;
        }

        private void login(Packet in) throws Exception {
            JSONObject body = new JSONObject(in.body);
            long loginUid = body.getLong("uid");
            String expected = SignParams.sign(new SignParams(loginUid, body.getLong("app"), body.getLong("ts"), body.getString("nonce")));
            if (key == null || !expected.equals(body.optString("sign"))) {
                reply(in, REFUSED, "{\"error\":\"bad sign\"}");
                return;
            }
            uid = loginUid;
            reply(in, ResCode.SUCCESS, new JSONObject().put("uid", loginUid).toString());
        }

        /** Payload: action UInt16, then domain, group, topic, liveId, each UInt16 length + bytes. */
        private void subscribe(Packet in) {
            ByteBuf payload = Unpooled.wrappedBuffer(in.payload);
            int action = payload.readUnsignedShort();
            String[] fields = new String[4];
            for (int i = 0; i < 4; i++) {
                fields[i] = payload.readCharSequence(payload.readUnsignedShort(), StandardCharsets.UTF_8).toString();
            }
            String liveId = fields[3];
            if (action == 0x0200) {
                rooms.remove(liveId);
            } else {
                rooms.add(liveId);
            }
            reply(in, ResCode.SUCCESS, "{\"liveid\":" + JSONObject.quote(liveId) + "}");
        }

        /** Answers with {"b": {"id", "ev"}, "code": 0, "request": bus_buf}. */
        private void message(Packet in) throws Exception {
            JSONObject busBuf = new JSONObject(in.body).optJSONObject("bus_buf");
            JSONObject request = busBuf == null ? new JSONObject() : busBuf;
            JSONObject b = request.optJSONObject("b");
            JSONObject answer = new JSONObject();
            answer.put("b", new JSONObject().put("id", b == null ? "" : b.optString("id")).put("ev", b == null ? "" : b.optString("ev")));
            answer.put("code", 0);
            answer.put("request", request);
            reply(in, ResCode.SUCCESS, answer.toString());
        }

        /** Answers with {"b": {"ev": "history"}, "liveid", "ms": [kept messages' "ms" items]}. */
        private void history(Packet in) throws Exception {
            String liveId = new JSONObject(in.header == null ? "{}" : in.header).optString("liveid");
            JSONArray items = new JSONArray();
            for (JSONObject kept : history.getOrDefault(liveId, new ArrayList<>())) {
                JSONArray ms = kept.optJSONArray("ms");
                for (int i = 0; ms != null && i < ms.length(); i++) {
                    items.put(ms.get(i));
                }
            }
            JSONObject answer = new JSONObject().put("b", new JSONObject().put("ev", "history")).put("liveid", liveId).put("ms", items);
            reply(in, ResCode.SUCCESS, answer.toString());
        }

        private void reply(Packet in, UInt16 resCode, String body) {
            send(in.cmd, in.version, in.seq, resCode, body);
        }

        void send(UInt16 cmd, UInt16 version, UInt seq, UInt16 resCode, String body) {
            Packet out = new Packet();
            out.version = version;
            out.cmd = cmd;
            out.seq = seq;
            out.appInfo = UInt.of(0);
            out.reserved = UInt.of(0);
            out.resCode = resCode;
            out.payload = body.getBytes(StandardCharsets.UTF_8);
            byte[] sessionKey = key;
            if (sessionKey != null && !Commands.HANDSHAKE.equals(cmd)) {
                try {
                    out.payload = EncryptHandler.encrypt(sessionKey, out.payload);
                    out.encrypt = Packet.ENCRYPTED;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            channel.writeAndFlush(out);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
