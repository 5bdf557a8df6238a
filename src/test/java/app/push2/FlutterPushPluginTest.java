/*
 * Drives the push plugin end to end under Robolectric. Dart calls go in through Dart, and vendor
 * SDK traffic is played by starting the app's services, sending broadcasts to its receivers and
 * launching its dispatcher activities. An ApiServer on a free port records token registrations and
 * tracking uploads. Each test starts from cleared PushFacade and PushManager state, and the
 * helpers poll the server's JSON until the expected data appears or the wait ends.
 */
package app.push2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.push.HmsMessageService;
import com.quavatro.ikpush.platform.huawei.HuaWeiMessageService;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushDispatcher;
import com.quavatro.ikpush.platform.mi.MiPushDispatcher;
import com.quavatro.ikpush.platform.oppo.OppoPushDispatcher0;
import com.quavatro.ikpush.platform.vivo.VivoPushDispatcher;
import com.quavatro.ingkee.atom.AtomSdk;
import com.vivo.push.PushClient;
import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Dart;
import com.wellara.webuy.MainActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import push.core.PushFacade;
import server.ApiServer;

@RunWith(AppTestRunner.class)
public class FlutterPushPluginTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and server.url builds addresses on it.
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the app's static state between tests; start each like a fresh process.
        PushFacade.getInstance().getListeners().clear();
        // Registered again after the clear so PushManager still receives messages; background
        // state and an empty pending list are where every test starts.
        PushManager.getInstance().registerMessageListener();
        PushManager.getInstance().setInForeground(false);
        PushManager.getInstance().getPendingMessages().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Package-private and static so other tests can build the same arguments; the channel and
     * group values are the ones the notification-channel test checks.
     */
    static Map<String, Object> initArgs(ApiServer server, String registerUrl) {
        Map<String, Object> android = new HashMap<>();
        android.put("groupId", "g1");
        android.put("groupName", "Group");
        android.put("channelId", "c1");
        android.put("channelName", "Channel");
        Map<String, Object> args = new HashMap<>();
        args.put("appName", "webuy");
        args.put("registerUrl", registerUrl);
        args.put("deviceRegisterUrl", server.url("/push/device_register"));
        args.put("android", android);
        return args;
    }

    /** Inits push and plays Android's part: the services that the vendors started (HMS) run. */
    private Dart init() {
        Dart dart = new Dart();
        assertEquals(true, dart.call("inke_push", "init", initArgs(server, server.url("/push/register"))).value);
        runStartedServices(app);
        return dart;
    }

    static void runStartedServices(Application app) {
        Intent intent;
        // Drains every service the app asked to start, in order. Because the shadow is asked again
        // after each run, services started by an earlier one are run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                // A started class that cannot be found fails the test with an AssertionError.
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Calls create, then onStartCommand with flags 0 and start id 1, as for a first
                // start.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        Dart.waitFor(0);
    }

    static JSONObject get(ApiServer server, String path) throws Exception {
        // try-with-resources closes the stream even when the body is not JSON.
        try (InputStream in = new URL(server.url(path)).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONObject tokens(String query, int count) throws Exception {
        // A one-element array lets the lambda hand back the last fetched object. If the wait times
        // out, that possibly short object is returned and the assertions on it fail.
        JSONObject[] tokens = new JSONObject[1];
        Dart.waitUntil(() -> {
            try {
                tokens[0] = get(server, "/push/tokens?" + query).getJSONObject("tokens");
                // A count of 5 waits for all five keys that assertVendorTokens reads.
                return tokens[0].length() >= count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        return tokens[0];
    }

    private static String hmsToken(Context context) {
        // Null when nothing has stored a token under that name.
        return context.getSharedPreferences("hms_push_standin", Context.MODE_PRIVATE).getString("token", null);
    }

    private void assertVendorTokens(JSONObject tokens) throws Exception {
        // Each vendor's own registration id must sit under its key in the server's token map, for
        // example the MiPushClient id under "3".
        assertEquals(JPushInterface.getRegistrationID(app), tokens.getString("2"));
        assertEquals(MiPushClient.getRegId(app), tokens.getString("3"));
        assertEquals(hmsToken(app), tokens.getString("8"));
        assertEquals(HeytapPushManager.getRegisterID(), tokens.getString("9"));
        assertEquals(PushClient.getInstance(app).getRegId(), tokens.getString("10"));
    }

    private static String message(String taskid) throws Exception {
        // A fixed timestamp, type, busi_type and link, which arriveAndClickAreTracked reads back
        // from the tracking events.
        return new JSONObject().put("taskid", taskid).put("timestamp", "1700000000").put("type", "7")
                .put("busi_type", "chat").put("link", "app://open/room").toString();
    }

    private void sendBroadcast(String action, Map<String, String> extras) {
        // setPackage keeps the broadcast inside the app, so only its own receivers get it.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        extras.forEach(intent::putExtra);
        app.sendBroadcast(intent);
        Dart.waitFor(0);
    }

    private static void click(Class<? extends Activity> dispatcher, String data) {
        // setup takes the dispatcher activity through create, start and resume, with the message
        // as its "data" extra.
        Robolectric.buildActivity(dispatcher, new Intent().putExtra("data", data)).setup();
        Dart.waitFor(0);
    }

    @Test
    public void initCreatesTheNotificationChannelInItsGroup() {
        init();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = nm.getNotificationChannel("c1");
        assertNotNull(channel);
        assertEquals("Channel", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertEquals("g1", channel.getGroup());
        assertEquals("Group", nm.getNotificationChannelGroup("g1").getName().toString());
    }

    @Test
    public void bindRegistersEveryVendorTokenForTheUid() throws Exception {
        Dart dart = init();

        // tokens then polls, because the server may not hold all five tokens yet when bind
        // returns.
        assertEquals(true, dart.call("inke_push", "bind", Collections.singletonMap("uid", 4201)).value);

        assertVendorTokens(tokens("uid=4201", 5));
    }

    @Test
    public void unbindRemovesTheUidsTokens() throws Exception {
        Dart dart = init();
        dart.call("inke_push", "bind", Collections.singletonMap("uid", 4202));
        // All five tokens are on the server before unbind, so an empty map afterwards shows unbind
        // removed them.
        assertEquals(5, tokens("uid=4202", 5).length());

        assertEquals(true, dart.call("inke_push", "unbind", Collections.singletonMap("uid", 4202)).value);

        assertTrue(Dart.waitUntil(() -> {
            try {
                return get(server, "/push/tokens?uid=4202").getJSONObject("tokens").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000));
    }

    @Test
    public void bindByDeviceIdWaitsForTheDeviceId() throws Exception {
        // With no device id yet, bindByDeviceId must still answer true, and must register only
        // after setSmid supplies "dev-77" 500 ms later.
        AtomSdk.getInstance().newBuilder().setSmid(null).apply();
        Dart dart = init();

        assertEquals(true, dart.call("inke_push", "bindByDeviceId", null).value);
        Dart.waitFor(500);
        AtomSdk.getInstance().newBuilder().setSmid("dev-77").apply();

        assertVendorTokens(tokens("device_id=dev-77", 5));
    }

    @Test
    public void vendorPassThroughMessagesReachDartOnceEach() throws Exception {
        Dart dart = init();
        List<Object> events = dart.listen("inke_push_channel_passthrough");

        String hms = message("pt-hms");
        // HuaWeiMessageService receives the message as the HmsMessageService data extra on its
        // start intent.
        Robolectric.buildService(HuaWeiMessageService.class, new Intent().putExtra(HmsMessageService.EXTRA_DATA, hms))
                .create().startCommand(0, 1);
        String mi = message("pt-mi");
        sendBroadcast(PushMessageReceiver.ACTION, Map.of(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH,
                PushMessageReceiver.EXTRA_CONTENT, mi));
        String jpush = message("pt-jpush");
        sendBroadcast(JPushMessageReceiver.ACTION, Map.of(JPushMessageReceiver.EXTRA_TYPE, JPushMessageReceiver.TYPE_MESSAGE,
                JPushMessageReceiver.EXTRA_MESSAGE, jpush));
        // Waits up to 2 s for the three distinct tasks.
        Dart.waitUntil(() -> events.size() >= 3, 2000);
        // the same task again, through another vendor
        sendBroadcast(PushMessageReceiver.ACTION, Map.of(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH,
                PushMessageReceiver.EXTRA_CONTENT, hms));
        // A 200 ms window in which a second delivery of "pt-hms" would show, since de-duplication
        // goes by task and not by vendor.
        Dart.waitFor(200);

        assertEquals(3, events.size());
        // Events must arrive in send order, each equal to its message's JSON text.
        assertEquals(new JSONObject(hms).toString(), events.get(0));
        assertEquals(new JSONObject(mi).toString(), events.get(1));
        assertEquals(new JSONObject(jpush).toString(), events.get(2));
    }

    @Test
    public void notificationClicksReachDart() throws Exception {
        Dart dart = init();
        List<Object> events = dart.listen("inke_push_channel_notification");

        // One click through each dispatcher activity plus one opened-notification broadcast; the
        // events must keep this order.
        click(MiPushDispatcher.class, message("n-mi"));
        click(HuaWeiPushDispatcher.class, message("n-hms"));
        click(OppoPushDispatcher0.class, message("n-oppo"));
        click(VivoPushDispatcher.class, message("n-vivo"));
        sendBroadcast(JPushMessageReceiver.ACTION, Map.of(JPushMessageReceiver.EXTRA_TYPE, JPushMessageReceiver.TYPE_NOTIFICATION_OPENED,
                JPushMessageReceiver.EXTRA_EXTRA, message("n-jpush")));
        Dart.waitUntil(() -> events.size() >= 5, 2000);

        assertEquals(5, events.size());
        String[] tasks = {"n-mi", "n-hms", "n-oppo", "n-vivo", "n-jpush"};
        for (int i = 0; i < tasks.length; i++) {
            assertEquals(tasks[i], new JSONObject((String) events.get(i)).getString("taskid"));
        }
        // JPush's own "open the app" runs no more than for an unhandled click
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clickBeforeInitIsCachedAndDeliveredBySync() throws Exception {
        // A Dart without init, so this click lands before the plugin is set up.
        Dart dart = new Dart();
        List<Object> events = dart.listen("inke_push_channel_notification");

        click(MiPushDispatcher.class, message("n-early"));
        // The early click launches MainActivity with NEW_TASK and SINGLE_TOP instead of emitting
        // an event.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals(0, events.size());

        dart.call("inke_push", "init", initArgs(server, server.url("/push/register")));
        // syncNotificationMsg hands over the cached click; afterwards exactly that one event is
        // seen and the pending list is empty.
        assertEquals(true, dart.call("inke_push", "syncNotificationMsg", null).value);
        Dart.waitFor(0);

        assertEquals(Collections.singletonList(new JSONObject(message("n-early")).toString()), events);
        assertTrue(PushManager.getInstance().getPendingMessages().isEmpty());
    }

    @Test
    public void arriveAndClickAreTracked() throws Exception {
        Dart dart = init();
        Map<String, Object> trackerArgs = new HashMap<>();
        trackerArgs.put("uploadUrl", server.url("/track"));
        trackerArgs.put("needUpload", true);
        // Tracking is set up after push init, with uploads going to the test server's /track path.
        dart.call("inke_data_analytics", "init", trackerArgs);

        sendBroadcast(PushMessageReceiver.ACTION, Map.of(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH,
                PushMessageReceiver.EXTRA_CONTENT, message("tr-arrive")));
        click(HuaWeiPushDispatcher.class, message("tr-click"));

        JSONObject[] arrive = new JSONObject[1];
        JSONObject[] click = new JSONObject[1];
        // Waits up to 25 s for the tracker's upload. Events are matched by eid suffix and task_id,
        // so other tracked events are ignored.
        assertTrue(Dart.waitUntil(() -> {
            try {
                JSONArray events = get(server, "/track").getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    JSONObject data = event.getJSONObject("data");
                    if (event.getString("eid").endsWith("push_arrive") && "tr-arrive".equals(data.optString("task_id"))) {
                        arrive[0] = data;
                    } else if (event.getString("eid").endsWith("push_click") && "tr-click".equals(data.optString("task_id"))) {
                        click[0] = data;
                    }
                }
                return arrive[0] != null && click[0] != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 25000));

        assertEquals("1", arrive[0].getString("action"));
        assertEquals("5", arrive[0].getString("source"));
        assertEquals("1700000000", arrive[0].getString("msgtime"));
        assertEquals("chat", arrive[0].getString("busi_type"));
        assertEquals("2", click[0].getString("notify_channel"));
        assertEquals("app%3A%2F%2Fopen%2Froom", click[0].getString("target"));
        assertEquals("1", click[0].getString("is_notify"));
    }
}
