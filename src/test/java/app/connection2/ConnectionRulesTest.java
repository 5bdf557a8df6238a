package app.connection2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import app.connection.ConnectionConfig;
import app.connection.ConnectionManager;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.Packet;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.auth.sign.SignParams;
import com.wellara.conn.core.codec.BodyDecoder;
import com.wellara.conn.core.codec.DecryptHandler;
import com.wellara.conn.core.codec.EncryptHandler;
import com.wellara.conn.core.codec.FrameDecoder;
import com.wellara.conn.core.codec.PacketEncoder;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.event.login.LoginResultEvent;
import com.wellara.conn.core.flow.HandshakeResultEvent;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.conn.core.uint.UInt;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.ULong;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.CorruptedFrameException;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.conn.ConnServer;

/**
 * The rules the long connection rests on, through its own classes: the frame codec, handshake and
 * login failures, heartbeat and read timeout, de-duplication of pushes, reconnect backoff.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ConnectionRulesTest {
    /** What the connection told its listeners, as text, with the time in ms. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * These lists are filled from the connection's own threads while the test thread reads them,
     * hence copy-on-write. The start and failure times give the reconnect gaps.
     */
    private final List<Long> connectStarts = new CopyOnWriteArrayList<>();
    private final List<Long> connectFailures = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new ArrayList<>();
    private ConnServer server;
    private ServerSocket silent;

    @After
    public void tearDown() throws Exception {
        // Connections close first, so no reconnect loop keeps dialling the server or sockets that
        // are closed next.
        for (Connection connection : connections) {
            connection.shutdown();
        }
        if (server != null) server.stop();
        if (silent != null) silent.close();
    }

    @Test
    public void codecCutsFramesOutOfAStreamSealsPayloadsAndRejectsABadMagic() throws Exception {
        Packet packet = new Packet();
        packet.version = UInt16.of(1);
        packet.cmd = Commands.SEND_MSG;
        // A seq above Integer.MAX_VALUE, so the round trip shows that seq is kept as an unsigned
        // 32-bit value.
        packet.seq = UInt.of(0xFFFFFFF0L);
        packet.appInfo = UInt.of(7);
        packet.header = "{\"long-uid\":42}";
        packet.body = "{\"text\":\"hi\"}";
        ByteBuf bytes = encode(packet);
        EmbeddedChannel frames = new EmbeddedChannel(new FrameDecoder());

        // The first 10 bytes alone are not a whole frame, so FrameDecoder must emit nothing; the
        // rest then completes exactly one frame.
        frames.writeInbound(bytes.readRetainedSlice(10));
        assertNull(frames.readInbound());
        frames.writeInbound(bytes);
        Packet read = BodyDecoder.parse(frames.readInbound());
        assertEquals(Commands.SEND_MSG, read.cmd);
        assertEquals(UInt.of(0xFFFFFFF0L), read.seq);
        assertEquals(packet.header, read.header);
        assertEquals(packet.body, new String(read.payload, StandardCharsets.UTF_8));

        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = EncryptHandler.encrypt(key, read.payload);
        // ISO_8859_1 maps every byte to one char, so this search sees the raw sealed bytes, and
        // the plain text must not appear in them.
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("hi"));
        assertArrayEquals(read.payload, DecryptHandler.decrypt(key, sealed));

        ByteBuf bad = encode(packet);
        // Zeroing byte 4 breaks the magic, so parsing this frame must throw
        // CorruptedFrameException.
        bad.setByte(4, 0);
        frames.writeInbound(bad);
        try {
            BodyDecoder.parse(frames.readInbound());
            fail("bad magic accepted");
        } catch (CorruptedFrameException expected) {
        }
    }

    @Test
    public void refusedLoginAndUnansweredHandshakeFailAndConnectAgain() throws Exception {
        server = new ConnServer(0).start();
        // A signer that always returns "forged" lets the handshake pass but gets the login
        // refused. The 10 s heartbeat and 100 s read-idle values keep timeouts out of this test.
        configure(new ServerAddress("127.0.0.1", server.getPort()), 10, 100, params -> "forged");
        open();
        // A second connect start shows that a new attempt follows the refused login.
        assertTrue(waitUntil(() -> events.contains("login false") && connectStarts.size() >= 2, 5000));
        assertTrue(events.contains("handshake true"));
        assertEquals(0, server.loggedInCount());
        shutdown();

        // The operating system accepts connections into this socket's backlog, but nothing ever
        // replies. The handshake therefore runs into its 3000 ms timeout, and that plus the first
        // 400 ms backoff fits inside the 5000 ms wait.
        silent = new ServerSocket(0);
        configure(new ServerAddress("127.0.0.1", silent.getLocalPort()), 10, 100, SignParams::sign);
        open();
        assertTrue(waitUntil(() -> events.contains("handshake false") && connectStarts.size() >= 2, 5000));
        assertFalse(events.contains("login true"));
    }

    @Test
    public void heartbeatsKeepALoggedInChannelPastTheReadTimeoutAndASilentPeerIsDropped() throws Exception {
        server = new ConnServer(0).start();
        // A heartbeat every 1 s against a 2 s read-idle limit.
        configure(new ServerAddress("127.0.0.1", server.getPort()), 1, 2, SignParams::sign);
        Connection connection = open();
        assertTrue(waitUntil(() -> events.contains("login true"), 5000));
        // Four seconds is twice the read-idle limit, so only the heartbeat traffic can have kept
        // the channel open.
        Thread.sleep(4000);
        assertFalse(events.contains("inactive"));
        assertTrue(connection.hasChannel());
        shutdown();

        silent = new ServerSocket(0);
        configure(new ServerAddress("127.0.0.1", silent.getLocalPort()), 1, 2, SignParams::sign);
        open();
        // accept returns once the client is connected. From then on the peer sends nothing, and
        // the channel must go inactive no sooner than 1.5 s and within 5 s.
        Socket accepted = silent.accept();
        long start = System.currentTimeMillis();
        assertTrue(waitUntil(() -> events.contains("inactive"), 5000));
        assertTrue(System.currentTimeMillis() - start >= 1500);
        accepted.close();
    }

    @Test
    public void aRepeatedPushIsDroppedAndOneAlreadyAckedIsNotDeliveredAgain() throws Exception {
        // The connection never dials here; its pipeline is installed on an EmbeddedChannel and fed
        // encoded bytes directly.
        configure(null, 10, 100, SignParams::sign);
        Connection connection = new HandshakeConnection(ULong.of(42));
        connections.add(connection);
        List<Packet> pushes = new CopyOnWriteArrayList<>();
        connection.addListener(new ConnectionListener() {
            @Override
            public void onChannelRead(Packet packet) {
                if (Commands.PUSH.equals(packet.cmd)) pushes.add(packet);
            }
        });
        EmbeddedChannel channel = new EmbeddedChannel();
        connection.initPipeline(channel.pipeline());

        // Seq 5 twice, then seq 6: the repeat is dropped, leaving two deliveries.
        channel.writeInbound(encode(push(5)));
        channel.writeInbound(encode(push(5)));
        channel.writeInbound(encode(push(6)));
        assertEquals(2, pushes.size());

        // An outbound PUSH_ACK for seq 7, written before any push 7 arrives, marks 7 as handled,
        // so the later inbound push 7 is not delivered.
        Packet ack = connection.createPacket(Commands.PUSH_ACK);
        ack.seq = UInt.of(7);
        ack.body = "{}";
        channel.writeOutbound(ack);
        channel.writeInbound(encode(push(7)));
        assertEquals(2, pushes.size());
    }

    @Test
    public void failedConnectsWaitFrom400msGrowingByHalfUpTo2s() throws Exception {
        // Binding and then closing a port yields one that refuses connections, so each attempt
        // fails fast and only the backoff sets the pace.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        configure(new ServerAddress("127.0.0.1", port), 10, 100, SignParams::sign);
        open();
        // Seven starts give six gaps, each measured from a failure to the next start.
        assertTrue(waitUntil(() -> connectStarts.size() >= 7, 30000));
        // The wait starts at 400 and grows by half each time: 400, 600, 900, 1350, then 2025 is
        // capped at 2000. Each gap may be 20 ms short or 600 ms long to allow for scheduling.
        long[] expected = {400, 600, 900, 1350, 2000, 2000};
        for (int i = 0; i < expected.length; i++) {
            long gap = connectStarts.get(i + 1) - connectFailures.get(i);
            assertTrue("gap " + i + ": " + gap, gap >= expected[i] - 20 && gap <= expected[i] + 600);
        }
    }

    /**
     * Each test calls this before building a connection. Heartbeat and read idle are given in
     * seconds, and the handshake and login timeouts in milliseconds. App info 7 matches the
     * appInfo of the test packets.
     */
    private void configure(ServerAddress address, int heartbeatSeconds, int readIdleSeconds, Function<SignParams, String> signer) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionConfig config = new ConnectionConfig(UInt.of(7));
        config.ipProvider = () -> address;
        config.signer = signer;
        config.atomInfoProvider = JSONObject::new;
        config.rsaManager = new RsaManager(context);
        config.heartbeatInterval = heartbeatSeconds;
        config.readIdleTimeout = readIdleSeconds;
        config.handshakeTimeout = 3000;
        config.loginTimeout = 3000;
        ConnectionManager.getInstance().init(context, config);
    }

    private Connection open() {
        // Clearing here lets the second half of a test count events and connect starts from zero
        // again.
        events.clear();
        connectStarts.clear();
        connectFailures.clear();
        Connection connection = new HandshakeConnection(ULong.of(42));
        connections.add(connection);
        // The listener is added before connect, so the very first onConnectStart is recorded.
        connection.addListener(new ConnectionListener() {
            @Override
            public void onConnectStart() {
                connectStarts.add(System.currentTimeMillis());
            }

            @Override
            public void onConnectFailed(Throwable cause, long time) {
                // Takes its own timestamp instead of using the time argument, so the gaps compare
                // against connectStarts on one clock.
                connectFailures.add(System.currentTimeMillis());
            }

            @Override
            public void onChannelInActive() {
                events.add("inactive");
            }

            @Override
            public void onUserEvent(Object event) {
                // Only the two result events are kept, as "handshake true|false" and "login
                // true|false".
                if (event instanceof HandshakeResultEvent) events.add("handshake " + ((HandshakeResultEvent) event).success);
                if (event instanceof LoginResultEvent) events.add("login " + ((LoginResultEvent) event).success);
            }
        });
        connection.connect("test");
        return connection;
    }

    private void shutdown() {
        // Also forgets the connections, so tearDown does not shut them down a second time; a
        // running server is left up.
        for (Connection connection : connections) {
            connection.shutdown();
        }
        connections.clear();
    }

    /**
     * The body is a one-element array whose taskid is "t" plus seq, for example "t5"; reserved and
     * resCode are set to 0.
     */
    private static Packet push(long seq) {
        Packet packet = new Packet();
        packet.version = UInt16.of(1);
        packet.cmd = Commands.PUSH;
        packet.seq = UInt.of(seq);
        packet.appInfo = UInt.of(7);
        packet.reserved = UInt.of(0);
        packet.resCode = UInt16.of(0);
        packet.body = "[{\"taskid\":\"t" + seq + "\"}]";
        return packet;
    }

    private static ByteBuf encode(Packet packet) {
        // Runs PacketEncoder on its own EmbeddedChannel and returns the first encoded buffer,
        // which the caller then owns.
        EmbeddedChannel encoder = new EmbeddedChannel(new PacketEncoder());
        encoder.writeOutbound(packet);
        return encoder.readOutbound();
    }


    private static boolean waitUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        // Checks the condition before the deadline, so a condition met on the last poll still
        // counts; polls every 20 ms.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            Thread.sleep(20);
        }
        return true;
    }
}
