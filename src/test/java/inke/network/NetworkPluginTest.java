/*
 * Drives the inke_network method channel through Dart.call and checks each reply against a local
 * back end whose /echo path answers with the request it received, as JSON with method, query,
 * headers and body. setUp gives every test a freshly started back end and a new Dart. A reply is
 * read through three fields: kind for success, value for the echoed body text, and code for a
 * failure, such as 1001 when nothing answers or the url is missing.
 */
package inke.network;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.quavatro.ingkee.atom.AtomSdk;
import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Backend;
import com.wellara.webuy.Dart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import server.ApiServer;

/** The inke_network channel's jobs against the stand-in back end's echo. */
@RunWith(AppTestRunner.class)
public class NetworkPluginTest {
    private ApiServer backend;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        dart = new Dart();
    }

    @Test
    public void platformVersionAndInit() {
        // The version reply is "Android " followed by the device's release string.
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call("inke_network", "getPlatformVersion", null).value);
        assertEquals("success", dart.call("inke_network", "init", null).kind);
    }

    @Test
    public void getAnswersTheServersBodyWithDeviceAndQueryParamsInTheUrl() throws Exception {
        // The url already holds x=1 and queryParams adds q; both come back, and "a b&c" arrives
        // whole, so the value is encoded and not split at the space or the ampersand.
        Dart.Reply reply = dart.call("inke_network", "get", map("url", backend.url("/echo?x=1"),
                "queryParams", map("q", "a b&c"), "headers", map("X-Trace", "t1")));

        JSONObject echo = new JSONObject((String) reply.value);
        assertEquals("GET", echo.getString("method"));
        JSONObject query = echo.getJSONObject("query");
        // Every device parameter from AtomSdk must also appear in the query; the key is the
        // assertion message, so a failure names the missing one.
        for (Map.Entry<String, String> e : AtomSdk.getInstance().getDeviceInfo().getAtomParams().entrySet()) {
            assertEquals(e.getKey(), e.getValue(), query.getString(e.getKey()));
        }
        assertEquals("1", query.getString("x"));
        assertEquals("a b&c", query.getString("q"));
        // Header names are read lower-case from the echo, so X-Trace is looked up as x-trace.
        assertEquals("t1", echo.getJSONObject("headers").getString("x-trace"));
    }

    @Test
    public void postSendsTheBodyMapAsJsonText() throws Exception {
        Dart.Reply reply = dart.call("inke_network", "post", map("url", backend.url("/echo"),
                "queryParams", map("q", "1"), "body", map("name", "ann", "age", 7)));

        JSONObject echo = new JSONObject((String) reply.value);
        assertEquals("POST", echo.getString("method"));
        assertEquals("1", echo.getJSONObject("query").getString("q"));
        // The body map is sent as JSON text, but with a text/plain content type.
        assertEquals("text/plain; charset=utf-8", echo.getJSONObject("headers").getString("content-type"));
        JSONObject body = new JSONObject(echo.getString("body"));
        assertEquals("ann", body.getString("name"));
        assertEquals(7, body.getInt("age"));
    }

    @Test
    public void aPortWhereNothingListensAnswers1001() throws Exception {
        int port;
        // Port 0 picks a free loopback port, and closing the socket at the end of the try leaves
        // nothing listening there, so both calls fail to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/echo";
        assertEquals("1001", dart.call("inke_network", "get", map("url", url)).code);
        assertEquals("1001", dart.call("inke_network", "post", map("url", url, "body", map())).code);
    }

    @Test
    public void aPostWithoutBodyAndARequestWithoutUrlAreAnswered() throws Exception {
        Dart.Reply noBody = dart.call("inke_network", "post", map("url", backend.url("/echo")));

        assertEquals("", new JSONObject((String) noBody.value).getString("body"));
        assertEquals("1001", dart.call("inke_network", "get", map("url", "")).code);
        assertEquals("1001", dart.call("inke_network", "post", map("body", map())).code);
    }

    /**
     * Reads the arguments as key, value pairs: keys must be Strings, an odd count throws
     * ArrayIndexOutOfBoundsException, a repeated key keeps its last value, and no arguments give
     * an empty map.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
