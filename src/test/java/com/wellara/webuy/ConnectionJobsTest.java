/*
 * Drives the common channel through a Dart side against the test back end and a fresh
 * long-connection server for each test. setUp starts both servers before building Dart. tearDown
 * logs out before stopping the connection server. Helpers read the platform-to-Dart calls recorded
 * in dart.received and wait by running the main looper between checks. Most tests first call build
 * and wait until the stored addresses include this test's server, because login can only reach
 * that server afterwards.
 */
package com.wellara.webuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.subscribe.Subscriber;
import app.subscribe.message.SubscribeResult;

import com.obronix.common.newconnection.api.NewConnConfigRefreshExecutor;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.protocol.Commands;
import com.wellara.facade.InKeConnFacade;
import com.wellara.facade.store.ConnectionAddressManager;

import conn.send.Msg;
import conn.send.SendCallback;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.ApiServer;
import server.conn.ConnServer;

/**
 * The common channel's jobs: build, login over the long connection to the stand-in server,
 * observers, send, subscribe and history, a server that goes away.
 */
@RunWith(AppTestRunner.class)
public class ConnectionJobsTest {
    /**
     * Used both for calls into the app and for filtering the recorded calls back.
     */
    private static final String CHANNEL = "com.wellara.nvwa/nvwa_common";

    private ApiServer backend;
    private ConnServer server;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        server = Backend.startConnServer();
        dart = new Dart();
    }

    @After
    public void tearDown() {
        // Logging out first means the stopped server leaves no logged-in connection for the next
        // test.
        dart.call(CHANNEL, "userDidLogout", null);
        server.stop();
    }

    @Test
    public void buildFetchesTheServerLoginConnectsLogoutCloses() throws Exception {
        // A successful build makes the passed back-end host the public host; the config fetch then
        // stores this server's address.
        assertEquals("success", build().kind);
        assertEquals(backend.url(""), ServiceInfoStorage.getPublicHost());
        assertTrue(Dart.waitUntil(() -> addresses().contains(server.getAddress()), 5000));

        // userID is an int here and a string in login(); both lead to a successful login.
        assertEquals("success", dart.call(CHANNEL, "userDidLogin", map("userID", 42, "session", "s")).kind);
        // The login result arrives later as a platform-to-Dart call; the long limit covers tries
        // at older stored addresses first.
        Map<?, ?> login = waitForCall("onLoginResult", 0, 15000);
        assertEquals(true, login.get("success"));
        // addressOf turns the callback's addr JSON into host:port, the same form as the server's
        // address.
        assertEquals(server.getAddress(), addressOf(calls("onConnectSuccess").get(0)));
        assertEquals(true, dart.call(CHANNEL, "isAvailable", null).value);
        assertEquals(1, server.loggedInCount());

        dart.call(CHANNEL, "userDidLogout", null);
        // isAvailable turns false at once, but the server only sees the logout later, hence the
        // wait.
        assertEquals(false, dart.call(CHANNEL, "isAvailable", null).value);
        assertTrue(Dart.waitUntil(() -> server.loggedInCount() == 0, 5000));

        assertEquals(true, dart.call(CHANNEL, "clearConnCache", null).value);
        // After clearConnCache, loadAddresses gives null, not an empty list.
        assertNull(ConnectionAddressManager.loadAddresses());
    }

    @Test
    public void observersGetRoomMessagesOfSubscribedLiveIdsAndHistory() throws Exception {
        login();
        List<Object> results = new CopyOnWriteArrayList<>();
        // Subscribe results reach this listener, so the test knows the subscription was handled
        // before it publishes.
        InKeConnFacade.getInstance().getLauncher().getConnection().addListener(new ConnectionListener() {
            @Override
            public void onUserEvent(Object event) {
                if (event instanceof SubscribeResult) results.add(((SubscribeResult) event).action);
            }
        });
        // The observer is keyed by event and type; callbackId c1 is echoed in each callback and
        // later removes it.
        dart.call(CHANNEL, "registerMsgObserver", map("ev", "room.msg", "tp", "cr.pub", "callbackId", "c1"));
        dart.call(CHANNEL, "subscribe", map("subscribeId", "12345"));
        assertTrue(Dart.waitUntil(() -> !results.isEmpty(), 5000));
        assertEquals(Subscriber.SUBSCRIBE_ACTION, results.get(0));
        // A room message whose ev and tp match the observer, for the subscribed live id.
        JSONObject message = new JSONObject("{\"b\":{\"ev\":\"room.msg\"},\"liveid\":\"12345\",\"ms\":[{\"tp\":\"cr.pub\",\"bd\":{\"n\":1}}]}");
        // Publishes again on every poll until the first callback arrives, so a publish that lands
        // before the subscription takes effect does not fail the test.
        assertTrue(Dart.waitUntil(() -> {
            server.publish("12345", message);
            return !calls("onNewMsgCallback").isEmpty();
        }, 5000));
        Map<?, ?> callback = calls("onNewMsgCallback").get(0);
        assertEquals("c1", callback.get("callbackId"));
        assertEquals("12345", ((Map<?, ?>) callback.get("message")).get("liveid"));

        dart.call(CHANNEL, "unRegisterMsgObserver", map("callbackId", "c1"));
        dart.call(CHANNEL, "unSubscribe", map("subscribeId", "12345"));
        // Counts only after a pause so late deliveries of earlier publishes are included; one more
        // publish must then add nothing to either callback list.
        Dart.waitFor(500);
        int observed = calls("onNewMsgCallback").size();
        int forwarded = calls("onNewMessage").size();
        server.publish("12345", message);
        Dart.waitFor(500);
        assertEquals(observed, calls("onNewMsgCallback").size());
        assertEquals(forwarded, calls("onNewMessage").size());

        dart.call(CHANNEL, "syncHistory", map("subscribeId", "12345"));
        // History must come as the next forwarded message, at index forwarded in the list of
        // onNewMessage calls.
        Map<?, ?> history = waitForCall("onNewMessage", forwarded);
        assertEquals("history", ((Map<?, ?>) history.get("b")).get("ev"));
        assertEquals("cr.pub", ((Map<?, ?>) ((List<?>) history.get("ms")).get(0)).get("tp"));
    }

    @Test
    public void sendMessageAnswersThroughTheCallbackOrFailsWithoutConnection() throws Exception {
        login();
        Map<String, Object> message = map("b", map("ev", "chat"), "text", "hi");
        // needCallback asks for an onSendMsgCallback, whose response echoes the sent message under
        // "request".
        assertEquals("success", dart.call(CHANNEL, "sendMessage", map("message", message, "messageId", "m1", "needCallback", true)).kind);
        Map<?, ?> sent = waitForCall("onSendMsgCallback", 0);
        assertEquals("m1", sent.get("messageId"));
        assertEquals(0, sent.get("code"));
        assertEquals("hi", ((Map<?, ?>) ((Map<?, ?>) sent.get("response")).get("request")).get("text"));

        // A written message whose reply never comes (none names its id) times out and is sent again.
        List<Integer> failures = new CopyOnWriteArrayList<>();
        // A timeout, retry interval and retry limit of 1 give one resend and then a single
        // failure; the test expects exactly one onFail with code -3 and no success.
        InKeConnFacade.getInstance().send(Msg.builder(Commands.SEND_MSG, new JSONObject("{\"text\":\"lost\"}"))
                .setRetry(true).setTimeout(1).setMaxRetry(1).setRetryInterval(1).setCallback(new SendCallback() {
                    @Override
                    public void onSuccess(JSONObject reply) {
                        failures.add(0);
                    }

                    @Override
                    public void onFail(int code, Throwable cause) {
                        failures.add(code);
                    }
                }).build());
        assertTrue(Dart.waitUntil(() -> !failures.isEmpty(), 10000));
        assertEquals(Arrays.asList(-3), failures);

        dart.call(CHANNEL, "userDidLogout", null);
        // With no connection, the second send fails through a second onSendMsgCallback, index 1,
        // with code -1.
        dart.call(CHANNEL, "sendMessage", map("message", message, "messageId", "m2", "needCallback", true));
        Map<?, ?> failed = waitForCall("onSendMsgCallback", 1, 10000);
        assertEquals("m2", failed.get("messageId"));
        assertEquals(-1, failed.get("code"));
    }

    @Test
    public void serverGoingAwayBreaksTheConnectionAndComingBackReconnects() throws Exception {
        login();
        // Keeps the port so the new server comes up at the address the client already stores.
        int port = server.getPort();
        server.stop();
        // Both the break and the failed reconnect must be reported before the server comes back.
        waitForCall("onConnectBreak", 0);
        waitForCall("onConnectFail", 0);

        server = new ConnServer(port).start();
        // The second login result comes from the client reconnecting by itself; userDidLogin is
        // not called again.
        Map<?, ?> login = waitForCall("onLoginResult", 1, 10000);
        assertEquals(true, login.get("success"));
        assertEquals(true, dart.call(CHANNEL, "isAvailable", null).value);
    }

    @Test
    public void aConfigAnswerLateFromTheBackgroundStartsNoSecondRefreshLoop() throws Exception {
        // Checks that a refresh answer arriving after a trip to the background and back does not
        // leave two refresh loops polling.
        CountDownLatch held = new CountDownLatch(1);
        AtomicInteger polls = new AtomicInteger();
        backend.addEndpoint("/api/conn/config/held", request -> {
            // Only the first poll blocks, until the latch opens or 10 s pass; later polls answer
            // at once.
            if (polls.incrementAndGet() == 1) held.await(10, TimeUnit.SECONDS);
            return ApiServer.Reply.json("{}");
        });
        NewConnConfigRefreshExecutor.getInstance().setConnData(7, backend.url("/api/conn/config/held"));
        // Starts the refresh loop against the held endpoint, so the first poll hangs.
        NewConnConfigRefreshExecutor.getInstance().refreshConfig(RuntimeEnvironment.getApplication());
        // A started activity puts the app in the foreground, which the stop and start below leave
        // and re-enter.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(Dart.waitUntil(() -> polls.get() == 1, 5000));
        // To the background and back while the first poll is unanswered.
        activity.stop().start();
        // Returning to the foreground polls again while the first poll is still unanswered.
        assertTrue(Dart.waitUntil(() -> polls.get() == 2, 5000));
        // Releasing the first answer lets the late reply reach the app.
        held.countDown();
        Dart.waitFor(1000);
        // Advancing the main looper's clock 30 s lets the scheduled refresh run, giving a third
        // poll; a fourth within a second would mean two loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(Dart.waitUntil(() -> polls.get() >= 3, 5000));
        assertFalse(Dart.waitUntil(() -> polls.get() > 3, 1000));
    }

    private Dart.Reply build() {
        // Both host fields name the back end; build fetches the connection config from there.
        return dart.call(CHANNEL, "build", map("appKey", "key", "session", 7, "cv", "1.0", "host", backend.url(""),
                "testHost", backend.url(""), "isPublicEnv", 0, "effectsLicense", ""));
    }

    private void login() {
        build();
        // Login can only reach this test's server once its address is stored.
        assertTrue(Dart.waitUntil(() -> addresses().contains(server.getAddress()), 5000));
        dart.call(CHANNEL, "userDidLogin", map("userID", "42", "session", "s"));
        // An address of an earlier test's server may be tried (and backed off from) first.
        assertEquals(true, waitForCall("onLoginResult", 0, 15000).get("success"));
    }

    /**
     * Stored addresses as strings; an empty list when nothing is stored, so contains checks never
     * see null.
     */
    private static List<String> addresses() {
        List<String> list = new ArrayList<>();
        List<ServerAddress> loaded = ConnectionAddressManager.loadAddresses();
        if (loaded != null) {
            for (ServerAddress address : loaded) {
                list.add(address.toString());
            }
        }
        return list;
    }

    private static String addressOf(Map<?, ?> connectSuccess) throws Exception {
        // The addr argument arrives as JSON text, not as a map.
        JSONObject addr = new JSONObject((String) connectSuccess.get("addr"));
        return addr.getString("host") + ":" + addr.getInt("port");
    }

    /** Arguments of the platform-to-Dart calls of that method on the common channel, in order. */
    private List<Map<?, ?>> calls(String method) {
        List<Map<?, ?>> found = new ArrayList<>();
        // Each entry is {channel, message}, as Dart's listener recorded it.
        for (Object[] r : dart.received) {
            if (CHANNEL.equals(r[0]) && r[1] instanceof MethodCall && method.equals(((MethodCall) r[1]).method)) {
                Object args = ((MethodCall) r[1]).arguments;
                // A call without map arguments gives an empty map, so every index still matches
                // the call order.
                found.add(args instanceof Map ? (Map<?, ?>) args : new HashMap<>());
            }
        }
        return found;
    }

    private Map<?, ?> waitForCall(String method, int index) {
        return waitForCall(method, index, 5000);
    }

    private Map<?, ?> waitForCall(String method, int index, long ms) {
        // The message names the method and index, so a timeout says which call never came.
        assertTrue(method + " #" + index, Dart.waitUntil(() -> calls(method).size() > index, ms));
        return calls(method).get(index);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads pairs: map("a", 1, "b", 2) gives {a=1, b=2}; keys must be Strings, and an odd
        // count fails on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
