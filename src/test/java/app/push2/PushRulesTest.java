/*
 * Exercises the push plugin on the inke_push channel against a local ApiServer. Each test starts
 * the server on a free port, with a /capture endpoint that records every request, then calls init
 * through a Dart instance. It then drives the vendor receivers with broadcasts or directly built
 * services. Assertions read the captured requests, the server's /push/tokens view of stored
 * tokens, or the event lists that dart.listen fills for the passthrough and notification channels.
 * setUp must run before init so that server.url points at a live port, and tearDown stops the
 * server after every test.
 */
package app.push2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.service.JPushMessageReceiver;

import com.huawei.hms.push.HmsMessageService;
import com.quavatro.ikpush.platform.huawei.HuaWeiMessageService;
import com.quavatro.ikpush.platform.mi.MiPushDispatcher;
import com.quavatro.ikpush.platform.vivo.VivoPushDispatcher;
import com.quavatro.ingkee.atom.AtomSdk;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Dart;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ApiServer;

@RunWith(AppTestRunner.class)
public class PushRulesTest {

    private ApiServer server;
    private Application app;
    /**
     * A copy-on-write list, because the /capture handler appends to it while the tests poll its
     * size through Dart.waitUntil and then read items by index.
     */
    private final List<ApiServer.Request> captured = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, so each test gets a new server on its own port.
        server = ApiServer.start(0);
        // Every request that hits /capture is appended to captured and answered with the same
        // dm_error 0 body, so the plugin sees a successful reply to every registration and unbind.
        server.addEndpoint("/capture", request -> {
            captured.add(request);
            return ApiServer.Reply.json("{\"dm_error\":0}");
        });
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends init with the shared argument map from FlutterPushPluginTest, pointed at registerUrl,
     * and requires the reply to be true. It then runs the services that init started, so vendor
     * registration has gone through before the test continues.
     */
    private Dart init(String registerUrl) {
        Dart dart = new Dart();
        assertEquals(true, dart.call("inke_push", "init", FlutterPushPluginTest.initArgs(server, registerUrl)).value);
        FlutterPushPluginTest.runStartedServices(app);
        return dart;
    }

    private void sendBroadcast(String action, String... extras) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // Extras come as flat key, value pairs, so ("a","1","b","2") puts a=1 and b=2; the array
        // length must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // Waits with a zero delay after each send, so work queued by the broadcast runs before the
        // caller's assertions.
        Dart.waitFor(0);
    }

    @Test
    public void initAndBindRejectMissingArguments() {
        Dart dart = new Dart();
        Map<String, Object> args = FlutterPushPluginTest.initArgs(server, server.url("/capture"));

        // Each required key is removed in turn from an otherwise full copy, and that single
        // omission must give an error reply with code -1. The key is the assertion message, so a
        // failure names the missing argument.
        for (String key : new String[]{"appName", "registerUrl", "deviceRegisterUrl", "android"}) {
            Map<String, Object> missing = new HashMap<>(args);
            missing.remove(key);
            Dart.Reply reply = dart.call("inke_push", "init", missing);
            assertEquals(key, "error", reply.kind);
            assertEquals("-1", reply.code);
        }
        // A null argument map answers with the value false rather than the -1 error that a map
        // with a missing key gets.
        assertEquals(false, dart.call("inke_push", "init", null).value);
        assertEquals("-1", dart.call("inke_push", "bind", new HashMap<>()).code);
        assertEquals("-1", dart.call("inke_push", "unbind", new HashMap<>()).code);
        assertEquals("notImplemented", dart.call("inke_push", "other", null).kind);
    }

    @Test
    public void registrationRequestCarriesEachParameterOnceAndTheDeviceFields() throws Exception {
        // The session id and smid are set before init, so the registration request can carry them
        // as the sid and smid query parameters.
        AtomSdk.getInstance().newBuilder().setUserInfo("4301", "sid-1").setSmid("dev-1").apply();
        // The register URL already has its own query, from=app, so the plugin's parameters must be
        // joined onto it rather than starting a second query.
        Dart dart = init(server.url("/capture?from=app"));

        dart.call("inke_push", "bind", Collections.singletonMap("uid", 4301));
        // Binding one uid must yield at least five requests, and the first one is inspected below.
        assertTrue(Dart.waitUntil(() -> captured.size() >= 5, 10000));

        ApiServer.Request request = captured.get(0);
        // No doubled & in the raw query, and each parameter has exactly one value, so the existing
        // from stays [app] and is not repeated.
        assertFalse(request.rawQuery, request.rawQuery.contains("&&"));
        assertEquals(Collections.singletonList("app"), request.query.get("from"));
        assertEquals(Collections.singletonList("sid-1"), request.query.get("sid"));
        assertEquals(Collections.singletonList("dev-1"), request.query.get("smid"));
        JSONObject body = new JSONObject(request.bodyText());
        // The body mixes fixed values (platform 2, app webuy, version 10000) with device values
        // from Build. id is the uid as a string even though bind was given the integer 4301.
        assertEquals(2, body.getInt("platform"));
        assertEquals("webuy", body.getString("app"));
        assertEquals(10000, body.getInt("version"));
        assertEquals(Build.BRAND, body.getString("model"));
        assertEquals("4301", body.getString("id"));
        assertEquals("dev-1", body.getString("device_id"));
        // rom is itself a JSON string nested in the body, so it is parsed again before its name is
        // read.
        assertEquals(Build.MANUFACTURER, new JSONObject(body.getString("rom")).getString("name"));
        assertEquals(1, body.getInt("notify_enable"));
        assertEquals(1, body.getJSONArray("meta").length());

        // Cleared so the unbind request lands at index 0.
        captured.clear();
        dart.call("inke_push", "unbind", Collections.singletonMap("uid", 4301));
        assertTrue(Dart.waitUntil(() -> captured.size() >= 1, 10000));
        JSONObject unbind = new JSONObject(captured.get(0).bodyText());
        assertEquals("4301", unbind.getString("id"));
        // An unbind body still names the uid but carries no meta array.
        assertFalse(unbind.has("meta"));
    }

    @Test
    public void aTokenThatArrivesAfterBindIsRegisteredForTheBoundUidOnly() throws Exception {
        // Registrations go to /push/register, whose stored tokens tokensOf4302 reads back through
        // /push/tokens.
        Dart dart = init(server.url("/push/register"));
        dart.call("inke_push", "bind", Collections.singletonMap("uid", 4302));
        // the bind's own registrations land first, so they can't overwrite the new tokens
        assertTrue(Dart.waitUntil(() -> tokensOf4302().length() == 5, 10000));
        // unbinding another uid keeps 4302
        dart.call("inke_push", "unbind", Collections.singletonMap("uid", 9999));

        // Delivers a fresh HMS token by building HuaWeiMessageService with the token extra and
        // running its start command once.
        Robolectric.buildService(HuaWeiMessageService.class, new Intent().putExtra(HmsMessageService.EXTRA_TOKEN, "hms-new"))
                .create().startCommand(0, 1);
        // A vivo registration-id broadcast carries the second fresh token.
        sendBroadcast(OpenClientPushMessageReceiver.ACTION, OpenClientPushMessageReceiver.EXTRA_TYPE,
                OpenClientPushMessageReceiver.TYPE_REG_ID, OpenClientPushMessageReceiver.EXTRA_REG_ID, "vivo-new");

        // Passes only when uid 4302 holds hms-new under key 8 and vivo-new under key 10. This
        // shows that neither the unbind of 9999 nor the bind's own earlier registrations displaced
        // the new tokens.
        assertTrue(Dart.waitUntil(() -> "hms-new".equals(tokensOf4302().optString("8"))
                && "vivo-new".equals(tokensOf4302().optString("10")), 10000));
    }

    /**
     * Reads uid 4302's token map from the server. Any failure is wrapped in an AssertionError, so
     * this can be called from the waitUntil lambdas without a throws clause.
     */
    private JSONObject tokensOf4302() {
        try {
            return FlutterPushPluginTest.get(server, "/push/tokens?uid=4302").getJSONObject("tokens");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void passThroughNeedsATaskidAndJPushFallsBackToExtra() throws Exception {
        Dart dart = init(server.url("/push/register"));
        List<Object> events = dart.listen("inke_push_channel_passthrough");

        // A Mi passthrough whose JSON has no taskid must be dropped.
        sendBroadcast(PushMessageReceiver.ACTION, PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH,
                PushMessageReceiver.EXTRA_CONTENT, "{\"type\":\"7\"}");
        // Content that is not JSON is dropped as well.
        sendBroadcast(PushMessageReceiver.ACTION, PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH,
                PushMessageReceiver.EXTRA_CONTENT, "not json");
        String extra = new JSONObject().put("taskid", "rules-extra").toString();
        // The JPush message body [1] is not an object with a taskid, so the extra JSON is used
        // instead, and its exact string is what gets emitted.
        sendBroadcast(JPushMessageReceiver.ACTION, JPushMessageReceiver.EXTRA_TYPE, JPushMessageReceiver.TYPE_MESSAGE,
                JPushMessageReceiver.EXTRA_MESSAGE, "[1]", JPushMessageReceiver.EXTRA_EXTRA, extra);
        Dart.waitFor(200);

        // Exactly one event, the JPush extra string, shows that both Mi messages produced nothing.
        assertEquals(Collections.singletonList(extra), events);
    }

    @Test
    public void vendorClicksOpenTheirDispatcherWhichDropsEmptyOrBadData() throws Exception {
        Dart dart = init(server.url("/push/register"));
        List<Object> events = dart.listen("inke_push_channel_notification");
        String data = new JSONObject().put("taskid", "rules-click").toString();

        sendBroadcast(PushMessageReceiver.ACTION, PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED,
                PushMessageReceiver.EXTRA_CONTENT, data);
        // A Mi click emits nothing directly; it starts MiPushDispatcher with the click content
        // under the data extra.
        Intent mi = shadowOf(app).getNextStartedActivity();
        assertEquals(MiPushDispatcher.class.getName(), mi.getComponent().getClassName());
        assertEquals(data, mi.getStringExtra("data"));
        // vivo's click content comes from its skip-content extra and reaches VivoPushDispatcher
        // the same way.
        sendBroadcast(OpenClientPushMessageReceiver.ACTION, OpenClientPushMessageReceiver.EXTRA_TYPE,
                OpenClientPushMessageReceiver.TYPE_NOTIFICATION_CLICKED, OpenClientPushMessageReceiver.EXTRA_SKIP_CONTENT, data);
        Intent vivo = shadowOf(app).getNextStartedActivity();
        assertEquals(VivoPushDispatcher.class.getName(), vivo.getComponent().getClassName());
        assertEquals(data, vivo.getStringExtra("data"));

        // A dispatcher started with no data finishes at once.
        assertTrue(Robolectric.buildActivity(MiPushDispatcher.class, new Intent()).setup().get().isFinishing());
        // Malformed JSON in data must also emit nothing, which the empty events list checks after
        // a short wait.
        Robolectric.buildActivity(MiPushDispatcher.class, new Intent().putExtra("data", "{bad")).setup();
        Dart.waitFor(100);
        assertTrue(events.isEmpty());
        // an empty JPush click falls back to JPush's own: opening the app
        sendBroadcast(JPushMessageReceiver.ACTION, JPushMessageReceiver.EXTRA_TYPE, JPushMessageReceiver.TYPE_NOTIFICATION_OPENED);
        assertEquals(app.getPackageName() + ".MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The start queue is empty afterwards, so the empty JPush click started only the main
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
