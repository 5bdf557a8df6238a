/*
 * Drives the log, uploader, log-uploader and analytics channels through Dart calls and checks what
 * they leave behind: files written on disk, bytes served at the URLs the uploader answers, start,
 * progress and result events streamed back, and events the tracking endpoint has collected. Each
 * test gets a fresh backend server and a fresh Dart handle in setUp. tearDown unregisters shake
 * detection before stopping the server, so no shake listener carries over into the next test.
 * Private helpers build argument maps from key/value pairs, fetch URLs, read zip bodies and poll
 * the tracking endpoint until enough events have arrived.
 */
package com.wellara.webuy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.atom.AtomSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.ApiServer;

/** The jobs of the inke_log, inke_uploader, inke_log_uploader and tracking channels, against the stand-in back end. */
@RunWith(AppTestRunner.class)
public class UploadLogTrackJobsTest {
    /**
     * Every file and folder the tests create lives under this folder, which JUnit deletes after
     * each test, so the fixed names used below never collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer backend;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which is why every endpoint address is built
        // through backend.url rather than written out.
        backend = ApiServer.start(0);
        // The shake tests register for and then simulate shakes, which relies on an accelerometer
        // being present before the channels are used.
        StartHarness.addAccelerometer();
        dart = new Dart();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether or not it registered, so a shake listener from one test
        // cannot emit events into the next.
        dart.call("inke_log_uploader", "unRegisterShake", null);
        backend.stop();
    }

    @Test
    public void logWritesToTheLogFileUnderLogPath() throws Exception {
        // new File does not create the folder; init receives only the path, and the log file is
        // then expected inside it, named after the bizName passed to init.
        File dir = new File(tmp.getRoot(), "log");
        dart.call("inke_log", "init", map("bizName", "shop", "logPath", dir.getPath()));
        dart.call("inke_log", "w", "careful");
        dart.call("inke_log", "e", "broken");

        assertEquals(dir.getPath(), dart.call("inke_log", "getLogPath", null).value);
        String text = new String(Files.readAllBytes(new File(dir, "shop.log").toPath()), StandardCharsets.UTF_8);
        // The text is the assertion message, so a failure prints the whole log; each line must
        // carry its level letter and the IKLog tag.
        assertTrue(text, text.contains("W/IKLog: careful") && text.contains("E/IKLog: broken"));
    }

    @Test
    public void uploadPutsTheFileAndAnswersItsUrl() throws Exception {
        File file = tmp.newFile("photo.jpg");
        Files.write(file.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> upload = map("type", "image", "filePath", file.getPath());
        // Called before init, the upload answers code 1006; the same map is reused after init, so
        // the different outcome comes from init alone.
        assertEquals("1006", dart.call("inke_uploader", "upload", upload).code);

        dart.call("inke_uploader", "init", map("bizName", "shop", "tokenUrl", backend.url("/upload/token")));
        Dart.Reply reply = dart.call("inke_uploader", "upload", upload);

        assertEquals("success", reply.kind);
        // Downloading the answered URL must return exactly the bytes written, which shows the file
        // was stored under that URL.
        assertArrayEquals("jpeg bytes".getBytes(StandardCharsets.UTF_8), get((String) reply.value));
        // Appending .gone names a file that does not exist, and the upload answers 1001 for it.
        assertEquals("1001", dart.call("inke_uploader", "upload", map("type", "image", "filePath", file.getPath() + ".gone")).code);
    }

    @Test
    public void uploadErrorsOfTokenAndPut() throws Exception {
        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), "a".getBytes(StandardCharsets.UTF_8));
        // Records what the token endpoint received, so the test can check that queryParams became
        // URL parameters and headers went into the request body.
        List<ApiServer.Request> asked = new ArrayList<>();
        backend.addEndpoint("/no-token", r -> {
            asked.add(r);
            // A 500 reply makes the token step fail, and the upload reports that as 1004.
            return ApiServer.Reply.json(500, "{\"error_msg\":\"down\"}");
        });
        // This endpoint does answer a token, but its upload URL points at the key "unknown", so
        // the later put fails and the upload reports 1005.
        backend.addEndpoint("/foreign-url", r -> ApiServer.Reply.json("{\"response\":[{\"url\":\""
                + backend.url("/upload/object?key=unknown") + "\",\"headers\":{\"Content-Type\":[\"text/plain\"]}}]}"));
        Map<String, Object> upload = map("type", "image", "filePath", file.getPath(), "queryParams", map("scene", "chat"),
                "headers", map("task", "t1"));

        dart.call("inke_uploader", "init", map("bizName", "shop", "tokenUrl", backend.url("/no-token")));
        assertEquals("1004", dart.call("inke_uploader", "upload", upload).code);
        assertEquals("chat", asked.get(0).param("scene"));
        assertTrue(asked.get(0).bodyText().contains("\"task\":\"t1\""));

        dart.call("inke_uploader", "init", map("bizName", "shop", "tokenUrl", backend.url("/foreign-url")));
        assertEquals("1005", dart.call("inke_uploader", "upload", upload).code);
    }

    @Test
    public void shakeUploadsTheZippedLogs() throws Exception {
        File logs = tmp.newFolder("logs");
        // a.log holds 10000 zero bytes and b.log sits one folder down, so the zip must also take
        // nested files; the check below expects b.log's entry name to end in _b.log.
        Files.write(new File(logs, "a.log").toPath(), new byte[10000]);
        new File(logs, "old").mkdir();
        Files.write(new File(logs, "old/b.log").toPath(), "bee".getBytes(StandardCharsets.UTF_8));
        dart.call("inke_log_uploader", "init", map("bizName", "shop", "tokenUrl", backend.url("/upload/token")));
        dart.call("inke_log_uploader", "addPath", logs.getPath());
        List<Object> events = dart.listen("inke_log_uploader_url");
        dart.call("inke_log_uploader", "registerShake", null);
        // Registering a second time must not add a second listener: the single shake below still
        // yields exactly one start event.
        dart.call("inke_log_uploader", "registerShake", null);

        StartHarness.shake(600);
        // Progress events arrive asynchronously, so this polls for up to 10000 ms until the newest
        // event is the result.
        Dart.waitUntil(() -> !events.isEmpty() && "result".equals(field(events.get(events.size() - 1), "event")), 10000);

        assertEquals("start", field(events.get(0), "event"));
        assertEquals(1, events.stream().filter(e -> "start".equals(field(e, "event"))).count());
        // The event just before the result is the last progress event, and it must report 100.
        assertEquals(100L, ((Number) field(events.get(events.size() - 2), "progress")).longValue());
        Map<String, String> zip = unzip(get((String) field(events.get(events.size() - 1), "url")));
        // Two entries, one per log file; the folder old adds no entry of its own.
        assertEquals(2, zip.size());
        assertEquals("bee", zip.entrySet().stream().filter(e -> e.getKey().endsWith("_b.log")).findFirst().get().getValue());

        dart.call("inke_log_uploader", "unRegisterShake", null);
        // The count taken before shaking is the baseline; the shake after unregistering gets 500
        // ms and must add nothing.
        int count = events.size();
        StartHarness.shake(600);
        Dart.waitFor(500);
        assertEquals(count, events.size());
    }

    @Test
    public void logUploadErrorsAndDetectionRestarts() throws Exception {
        File empty = tmp.newFolder("empty");
        File logs = tmp.newFolder("logs2");
        Files.write(new File(logs, "c.log").toPath(), "c".getBytes(StandardCharsets.UTF_8));
        // Sets the user whose uid the log upload's token request is expected to carry as a uid
        // parameter.
        AtomSdk.getInstance().newBuilder().setUserInfo("u42", "s42").apply();
        List<ApiServer.Request> asked = new ArrayList<>();
        backend.addEndpoint("/empty-token", r -> {
            asked.add(r);
            // An empty response list issues no upload URL, so an upload that has something to send
            // fails at the token step with 1004.
            return ApiServer.Reply.json("{\"response\":[]}");
        });
        List<Object> events = dart.listen("inke_log_uploader_url");
        dart.call("inke_log_uploader", "init", map("bizName", "shop", "tokenUrl", backend.url("/empty-token")));

        dart.call("inke_log_uploader", "addPath", empty.getPath());
        dart.call("inke_log_uploader", "registerShake", null);
        StartHarness.shake(600);
        Dart.waitUntil(() -> events.size() >= 2, 5000);
        // With only an empty folder registered there is nothing to zip; the event after start is a
        // Dart.Reply error with code 1002.
        assertEquals("1002", ((Dart.Reply) events.get(1)).code);

        // The shake listener registered above is still active after the failed upload, so the next
        // shake starts a new upload without another registerShake.
        dart.call("inke_log_uploader", "addPath", logs.getPath());
        StartHarness.shake(600);
        Dart.waitUntil(() -> events.size() >= 4, 5000);
        assertEquals("1004", ((Dart.Reply) events.get(3)).code);
        assertEquals("u42", asked.get(0).param("uid"));
    }

    @Test
    public void logUploaderReportsMissingPaths() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // The task is built directly, with null as its first argument and an empty path set, and
        // must report 1001 through onFailure; the other callbacks are ignored.
        new app.log.upload.LogUploadTask(null, new java.util.concurrent.CopyOnWriteArraySet<>(), new app.log.upload.LogUploadCallback() {
            public void onStart() {
            }

            public void onSuccess(String url) {
            }

            public void onFailure(int code, String message) {
                codes.add(code);
            }

            public void onProgress(long position, long total) {
            }
        }).start();
        Dart.waitUntil(() -> !codes.isEmpty(), 5000);
        assertEquals(Integer.valueOf(1001), codes.get(0));
    }

    @Test
    public void trackedEventsReachTheTrackingEndpoint() throws Exception {
        Map<String, Object> click = map("eid", "buy_click", "etype", "action", "path", false, "isRealTime", true, "item", "7");
        // Port 1 is closed, so buy_click cannot be sent here; it is expected to arrive later,
        // first, once init points at the working endpoint.
        dart.call("inke_data_analytics", "init", map("uploadUrl", "http://127.0.0.1:1/closed", "needUpload", true));
        dart.call("inke_data_analytics", "track", click);
        // Gives the failed send time to happen before the second init.
        Dart.waitFor(300);

        dart.call("inke_data_analytics", "init", map("uploadUrl", backend.url("/track"), "needUpload", true));
        dart.call("inke_data_analytics", "track", map("eid", "buy_done", "etype", "action", "path", false, "isRealTime", true));
        JSONArray events = waitForEvents(2);

        assertEquals("buy_click", events.getJSONObject(0).getString("eid"));
        assertEquals("7", events.getJSONObject(0).getJSONObject("data").getString("item"));
        assertEquals("buy_done", events.getJSONObject(1).getString("eid"));
        // A track argument that is not a map is answered as an error.
        assertEquals("error", dart.call("inke_data_analytics", "track", "not a map").kind);
    }

    @Test
    public void pageEventsOfStartedActivitiesAreTracked() throws Exception {
        dart.call("inke_data_analytics", "init", map("uploadUrl", backend.url("/track"), "needUpload", true));
        dart.call("inke_aop_data_analytics", "init", map("appId", "app1", "configUrl", backend.url("/autotrack/config")));
        Dart.waitFor(300);
        // Building, setting up and then pausing MainActivity should record a page enter and a page
        // leave; the real-time event tracked afterwards brings the total to three.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        dart.call("inke_data_analytics", "track", map("eid", "flush", "etype", "action", "path", false, "isRealTime", true));

        String events = waitForEvents(3).toString();
        assertTrue(events, events.contains("\"eid\":\"webuy_page_enter\",\"etype\":\"auto\""));
        assertTrue(events, events.contains("\"page\":\"" + MainActivity.class.getName() + "\""));
        assertTrue(events, events.contains("\"eid\":\"webuy_page_leave\""));
    }

    /**
     * Each fetch of /track returns a JSON object whose events array holds what the endpoint has
     * collected so far. The fetch is repeated until at least count events are present or 5000 ms
     * pass. The one-element array lets the lambda hand out its latest result, and checked
     * exceptions are wrapped because the lambda cannot throw them.
     */
    private JSONArray waitForEvents(int count) throws Exception {
        JSONArray[] events = {new JSONArray()};
        Dart.waitUntil(() -> {
            try {
                events[0] = new JSONObject(new String(get(backend.url("/track")), StandardCharsets.UTF_8)).getJSONArray("events");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return events[0].length() >= count;
        }, 5000);
        return events[0];
    }

    /**
     * Events are either maps or Dart.Reply objects; for anything that is not a map this returns
     * null instead of throwing.
     */
    private static Object field(Object event, String key) {
        return event instanceof Map ? ((Map<?, ?>) event).get(key) : null;
    }

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Reads the whole body at a URL; used both for uploaded objects and for the tracking
     * endpoint's collected events.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Maps each entry name to its content decoded as UTF-8; the test then checks only the number
     * of entries and b.log's text.
     */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                entries.put(e.getName(), out.toString(StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
