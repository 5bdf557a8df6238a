/*
 * Runs the app's push path against a local API backend and a ConnServer, with calls made through
 * Dart. The test first inits push and sets an ack listener that records each ack stage as a
 * string. It then logs uid 42 in through the common channel and has the server push one needack
 * message. Finally it checks the order of the ack stages and the single event Dart received.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Backend;
import com.wellara.webuy.Dart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import push.core.PushFacade;
import server.ApiServer;
import server.conn.ConnServer;

/**
 * In-house push (type 1): a needack push over the long connection is acked, released by the
 * server's ack response and reaches Dart as one pass-through event.
 */
@RunWith(AppTestRunner.class)
public class InHousePushTest {
    private static final String COMMON = "com.wellara.nvwa/nvwa_common";

    private ApiServer backend;
    private ConnServer server;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        server = Backend.startConnServer();
        // PushFacade's listener list is static state, so it is emptied before each test.
        PushFacade.getInstance().getListeners().clear();
        dart = new Dart();
    }

    @After
    public void tearDown() {
        // Dropping the ack listener and logging out leave the singletons as the next test expects
        // to find them.
        PushManager.getInstance().setAckListener(null);
        dart.call(COMMON, "userDidLogout", null);
        server.stop();
    }

    @Test
    public void needAckPushIsAckedReleasedByTheResponseAndReachesDartOnce() throws Exception {
        Map<String, Object> android = map("groupId", "g1", "groupName", "Group", "channelId", "c1", "channelName", "Channel");
        assertEquals(true, dart.call("inke_push", "init", map("appName", "webuy", "registerUrl", backend.url("/push/register"),
                "deviceRegisterUrl", backend.url("/push/device_register"), "android", android)).value);
        List<Object> events = dart.listen("inke_push_channel_passthrough");
        List<String> acks = new CopyOnWriteArrayList<>();
        PushManager.getInstance().setAckListener(new PushManager.OnPushAckStatusChangedListener() {
            @Override
            public void onPushArrive(long uid, List<String> taskIds) {
                acks.add("arrive " + uid + " " + taskIds);
            }

            @Override
            public void onRevAckResult(long uid, List<String> taskIds) {
                acks.add("response " + uid + " " + taskIds);
            }

            @Override
            public void onSendSynResult(long uid, List<String> taskIds, int result, Throwable cause) {
                acks.add("sent " + uid + " " + taskIds + " " + result);
            }
        });

        dart.call(COMMON, "build", map("appKey", "key", "session", 7, "cv", "1.0", "host", backend.url(""),
                "testHost", backend.url(""), "isPublicEnv", 0, "effectsLicense", ""));
        Dart.waitFor(1500);
        dart.call(COMMON, "userDidLogin", map("userID", 42, "session", "s"));
        // Login over the long connection is complete once the server counts exactly one logged-in
        // client.
        assertTrue(Dart.waitUntil(() -> server.loggedInCount() == 1, 5000));

        JSONObject message = new JSONObject("{\"taskid\":\"inhouse-1\",\"needack\":true,\"type\":\"7\",\"link\":\"app://room/1\"}");
        server.push(42, new JSONArray().put(message), true);
        assertTrue(Dart.waitUntil(() -> !events.isEmpty(), 5000));
        // A further 200 ms lets the ack response arrive, and would expose a second delivery.
        Dart.waitFor(200);

        // The stages must come in exactly this order, with result 0 on the sent ack.
        assertEquals(List.of("arrive 42 [inhouse-1]", "sent 42 [inhouse-1] 0", "response 42 [inhouse-1]"), acks);
        assertEquals(List.of(message.toString()), events);
    }

    /**
     * Takes keys and values alternately. Keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
