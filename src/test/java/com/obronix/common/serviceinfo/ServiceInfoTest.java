/*
 * Tests how ServiceInfoService maps URL keys to full URLs on the local back end, and how
 * ServiceInfoManager refreshes that map. The back end's list is edited through its
 * /serviceinfo/set endpoint. Each test that moves a key puts it back in finally and refreshes
 * until the service agrees, because refreshes run asynchronously and the singleton's state carries
 * over into later tests. Outcomes are polled with Dart.waitUntil, since refresh returns before the
 * new list is stored.
 */
package com.obronix.common.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.http.request.RequestDefinition;

import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.user.manager.LoginNetManager;
import com.quavatro.ingkee.base.utils.io.Preferences;
import com.wellara.core.framework.ComponentFramework;
import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Backend;
import com.wellara.webuy.Dart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import server.ApiServer;

/** URL keys through ServiceInfoService, and refresh from the stand-in back end's service-info list. */
@RunWith(AppTestRunner.class)
public class ServiceInfoTest {
    private ApiServer backend;
    private ServiceInfoService service;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        service = ComponentFramework.getInstance().getService(ServiceInfoService.class);
    }

    @Test
    public void everyUrlKeyOfTheCodeResolvesFromTheBundledAssetsAgainstTheHost() throws Exception {
        // Both asset lists are merged into one map; a key found in both keeps the url from the
        // later file.
        Map<String, String> bundled = new HashMap<>();
        for (String asset : new String[]{"public_host.json", "public_host_nvwa.json"}) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
                JSONArray servers = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("data").getJSONArray("servers");
                for (int i = 0; i < servers.length(); i++) {
                    bundled.put(servers.getJSONObject(i).getString("key"), servers.getJSONObject(i).getString("url"));
                }
            }
        }
        int keys = 0;
        // Only the nested classes of these two types are scanned; every one with a non-empty
        // urlKey must appear in the bundled lists.
        for (Class<?> type : new Class<?>[]{LoginNetManager.class, WebService.class}) {
            for (Class<?> entity : type.getDeclaredClasses()) {
                RequestDefinition.Path path = entity.getAnnotation(RequestDefinition.Path.class);
                if (path != null && !path.urlKey().isEmpty()) {
                    keys++;
                    assertNotNull(path.urlKey(), bundled.get(path.urlKey()));
                    // The bundled urls are paths; the service prefixes them with the back end's
                    // host, so backend.url of the path is expected.
                    assertEquals(backend.url(bundled.get(path.urlKey())), service.getUrl(path.urlKey()));
                }
            }
        }
        // Guards against the scan passing because it found almost nothing.
        assertTrue(keys > 10);
        // An unknown key gives an empty string, not null.
        assertEquals("", service.getUrl("NO_SUCH_KEY"));
    }

    @Test
    public void refreshStoresTheListTheBackEndServes() throws Exception {
        String key = "ACCOUNT_BIND_QUERY";
        // The host prefix is stripped to keep the bundled path, which finally restores on the back
        // end.
        String bundled = service.getUrl(key).substring(backend.url("").length());
        set("1", key, "/api/user/account/bind_query_moved");
        try {
            ServiceInfoManager.getInstance().refresh();

            assertTrue(Dart.waitUntil(() -> backend.url("/api/user/account/bind_query_moved").equals(service.getUrl(key)), 10000));
            // The refreshed list is also persisted in the nvwa preferences store.
            assertTrue(Preferences.stringStore("service-info-cache-public-env-s-nvwa", "").get().contains("bind_query_moved"));
        } finally {
            set("1", key, bundled);
            refreshUntil(key, backend.url(bundled));
        }
    }

    @Test
    public void aLoginRefreshesTheList() throws Exception {
        // A key that the login itself doesn't call.
        String key = "ACCOUNT_LOGOFF";
        String bundled = service.getUrl(key).substring(backend.url("").length());
        set("1", key, "/api/user/account/logoff_moved");
        try {
            Dart dart = new Dart();
            dart.call("com.wellara.nvwa/nvwa_user", "init", null);
            // visitorLogin must report code 0; the test then expects the moved url without ever
            // calling refresh itself.
            assertEquals(0, ((Map<?, ?>) dart.call("com.wellara.nvwa/nvwa_user", "visitorLogin", null).value).get("code"));

            assertTrue(Dart.waitUntil(() -> backend.url("/api/user/account/logoff_moved").equals(service.getUrl(key)), 10000));
        } finally {
            set("1", key, bundled);
            refreshUntil(key, backend.url(bundled));
        }
    }

    @Test
    public void refreshFallsBackToTheBackupUrl() throws Exception {
        set("0", "BACKUP_ONLY", "/backup/only");
        // Nothing listens on port 1, so fetching from the public host fails and refresh must use
        // the public URL set below.
        ServiceInfoStorage.setPublicHost("http://127.0.0.1:1");
        ServiceInfoStorage.setPublicUrl(backend.url("/api/v2/base/serviceinfo/info"));
        try {
            assertFalse(service.getUrl("BACKUP_ONLY").endsWith("/backup/only"));
            ServiceInfoManager.getInstance().refresh();

            // The key resolves against the public host, even though its list came from the backup
            // URL.
            assertTrue(Dart.waitUntil(() -> "http://127.0.0.1:1/backup/only".equals(service.getUrl("BACKUP_ONLY")), 10000));
            // The backup list is the ordinary one: the Nvwa store keeps its own.
            assertFalse(Dart.waitUntil(() -> Preferences.stringStore("service-info-cache-public-env-s-nvwa", "").get().contains("BACKUP_ONLY"), 1000));
        } finally {
            // The backup URL is cleared, and Backend.start runs again because the public host was
            // pointed at a dead port.
            ServiceInfoStorage.setPublicUrl("");
            Backend.start();
        }
    }

    @Test
    public void aCachedListWithoutDataIsReplacedByTheFetchedOne() throws Exception {
        // This is the ordinary cache store, not the nvwa one.
        Preferences.StringStore cache = Preferences.stringStore("service-info-cache-public-env-s", "");
        try {
            // Switching the env away and back drops the stores' memory, so the cache is read again;
            // the lock keeps the start's own refresh from reading it between.
            synchronized (ServiceInfoManager.getInstance()) {
                ServiceInfoManager.getInstance().setEnv(ServiceInfoManager.Environment.TestEnv);
                // "{}" is a cached list without data, which refresh has to replace.
                cache.set("{}");
                ServiceInfoManager.getInstance().refresh();
            }

            assertTrue(Dart.waitUntil(() -> cache.get().contains("servers"), 10000));
        } finally {
            // The switch is repeated so the stores drop their in-memory copies after the cache was
            // changed by hand.
            ServiceInfoManager.getInstance().setEnv(ServiceInfoManager.Environment.TestEnv);
        }
    }

    /** Refreshes until getUrl(key) is url: a refresh of an earlier test may still land first. */
    private void refreshUntil(String key, String url) {
        // At most 5 refreshes, each waiting up to 3 s, before the final assertion decides.
        for (int i = 0; i < 5 && !url.equals(service.getUrl(key)); i++) {
            ServiceInfoManager.getInstance().refresh();
            Dart.waitUntil(() -> url.equals(service.getUrl(key)), 3000);
        }
        assertEquals(url, service.getUrl(key));
    }

    /** The back end's own list: changes (or adds) one entry. */
    private void set(String useType, String key, String url) throws Exception {
        // Only the url is URL-encoded because it contains slashes; useType and key are sent as
        // given.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url("/serviceinfo/set?use_type=" + useType
                + "&key=" + key + "&url=" + URLEncoder.encode(url, "UTF-8"))).openConnection();
        // Any non-200 reply fails the test straight away.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
