/*
 * Exercises HttpWorkerWrapper's get, post, put and download against a local back end that is
 * started before each test. Entities are annotated to build their URLs with NvwaURLBuilder, and
 * replies are parsed into Echo through RspNvwaDefault. Every request goes through await, which
 * subscribes via asynchronousDoObservable and polls until the single result arrives, so assertions
 * always run after the reply. The tests cover where parameters land for each method, error paths
 * into RequestCallback, and how cache mode 3 depends on cacheTimeout. They also cover a client
 * swapped into HttpClientHolder and restored in finally, so that later tests see the original.
 */
package com.obronix.common.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.http.request.RequestDefinition;

import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.quavatro.ingkee.atom.AtomSdk;
import com.quavatro.ingkee.network.cache.ResponseCache;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.HttpClientHolder;
import com.quavatro.ingkee.network.http.RequestCallback;
import com.quavatro.ingkee.network.http.TransferListener;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Backend;
import com.wellara.webuy.Dart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okio.Buffer;
import rx.Observable;
import server.ApiServer;

/**
 * The Rx stack (RequestExecutor) as the app's requests use it: entities with a Path and the
 * NvwaURLBuilder, sent through HttpWorkerWrapper and parsed by RspNvwaDefault.
 */
@RunWith(AppTestRunner.class)
public class HttpWorkerWrapperTest {

    /**
     * name has a value and age is null; the get test shows that null fields are left out of the
     * request, while set fields are sent.
     */
    @RequestDefinition.Path(builder = NvwaURLBuilder.class)
    public static class Param extends ParamEntity {
        public String name = "a b";
        public Integer age;

        Param(String url) {
            requestUrl(url);
        }
    }

    /** Cached replies of this one are stale after 1 ms. */
    @RequestDefinition.Path(builder = NvwaURLBuilder.class, cacheTimeout = 1)
    public static class ShortCacheParam extends Param {
        ShortCacheParam(String url) {
            super(url);
        }
    }

    /**
     * Target of the /echo reply's data: the method, query and headers as the server saw them, the
     * raw body, and n, which the counted endpoint fills.
     */
    public static class Echo {
        public String method;
        public Map<String, String> query;
        public Map<String, String> headers;
        public String body;
        public int n;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void getSendsAllParamsInTheQueryPostTheEntitysInTheBody() throws Exception {
        // lc is read from AtomSdk's device info and expected in the query of both GET and POST, so
        // the wrapper adds it to the URL whatever the method.
        String lc = AtomSdk.getInstance().getDeviceInfo().getLc();
        Echo get = await(HttpWorkerWrapper.get(new Param(backend.url("/echo")), new RspNvwaDefault<>(Echo.class), null, (byte) 0)).getResultEntity();

        assertEquals("GET", get.method);
        assertEquals(lc, get.query.get("lc"));
        assertEquals("a b", get.query.get("name"));
        // age is null, so it must be absent from the query rather than sent as an empty value.
        assertFalse(get.query.containsKey("age"));
        assertEquals(ServiceInfoStorage.getAppKey(), get.headers.get("uberctx-_namespace_appkey_"));

        Echo post = await(HttpWorkerWrapper.post(new Param(backend.url("/echo")), new RspNvwaDefault<>(Echo.class), null, (byte) 0)).getResultEntity();

        assertEquals("POST", post.method);
        assertEquals(lc, post.query.get("lc"));
        // For POST the entity's own fields move into the JSON body, and only lc stays in the
        // query.
        assertFalse(post.query.containsKey("name"));
        assertEquals("application/json; charset=utf-8", post.headers.get("content-type"));
        assertEquals("a b", new JSONObject(post.body).getString("name"));
    }

    @Test
    public void dmErrorAndTransportFailureReachTheCallbackAsErrors() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        RequestCallback<RspNvwaDefault<Echo>> callback = new RequestCallback<RspNvwaDefault<Echo>>() {
            @Override
            public void onSuccess(RspNvwaDefault<Echo> rspData) {
                calls.add("success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                calls.add(errorCode + " " + errorMsg);
            }
        };
        // The back end answers an unknown path with {"dm_error":404,"error_msg":"no endpoint"}.
        RspNvwaDefault<Echo> missing = await(HttpWorkerWrapper.get(new Param(backend.url("/nothing")), new RspNvwaDefault<>(Echo.class), callback, (byte) 0));
        // The port is bound and then released when the socket closes, so connecting to it is
        // refused, giving a transport failure instead of an HTTP error.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        await(HttpWorkerWrapper.get(new Param("http://127.0.0.1:" + port + "/echo"), new RspNvwaDefault<>(Echo.class), callback, (byte) 0));

        // Even though the callback received an error, await still got the parsed reply, which
        // shows the observable emits it with isSuccess false.
        assertFalse(missing.isSuccess());
        // await blocks on each request in turn, so the 404 entry is first in calls and the
        // transport failure, with code -1, is second.
        assertEquals("404 no endpoint", calls.get(0));
        assertEquals("-1 请检查网络后重试", calls.get(1));
    }

    @Test
    public void cacheOrNetworkModeServesAFreshCacheRecordOnly() throws Exception {
        AtomicInteger served = new AtomicInteger();
        // Each hit increments served, so n in a reply tells which server call answered it, and
        // served counts the real network calls.
        backend.addEndpoint("/counted", r -> ApiServer.Reply.json("{\"dm_error\":0,\"data\":{\"n\":" + served.incrementAndGet() + "}}"));
        Param first = new Param(backend.url("/counted"));
        // The test keeps its own builder so it can read the cache key the response was stored
        // under.
        NvwaURLBuilder builder = new NvwaURLBuilder();
        first.builder(builder);

        // Mode 3 with no stored record goes to the network and writes the reply, with a time
        // stamp, into ResponseCache.
        RspNvwaDefault<Echo> network = await(HttpWorkerWrapper.get(first, new RspNvwaDefault<>(Echo.class), null, (byte) 3));
        JSONObject record = new JSONObject(ResponseCache.get(builder.getCacheKey()));
        // A new Param with the same URL reaches the same record, which is still fresh, so it is
        // served from cache with n 1 and no server call.
        RspNvwaDefault<Echo> cached = await(HttpWorkerWrapper.get(new Param(backend.url("/counted")), new RspNvwaDefault<>(Echo.class), null, (byte) 3));
        // Sleeping 5 ms outlasts ShortCacheParam's 1 ms cacheTimeout, so that record now counts as
        // stale for it.
        Thread.sleep(5);
        RspNvwaDefault<Echo> stale = await(HttpWorkerWrapper.get(new ShortCacheParam(backend.url("/counted")), new RspNvwaDefault<>(Echo.class), null, (byte) 3));

        assertEquals(1, network.getResultEntity().n);
        assertFalse(network.isCache());
        assertTrue(record.getLong("time") <= System.currentTimeMillis());
        assertEquals(1, new JSONObject(record.getString("resultJsonStr")).getJSONObject("data").getInt("n"));
        assertEquals(1, cached.getResultEntity().n);
        assertTrue(cached.isCache());
        assertEquals(2, stale.getResultEntity().n);
        assertFalse(stale.isCache());
        // Two calls: the first request and the stale one; the cached request never reached the
        // server.
        assertEquals(2, served.get());
    }

    @Test
    public void putThroughAnInterceptorThatWritesTheBodyFirstAndADownloadThatCannotWrite() throws Exception {
        List<IOException> failures = new CopyOnWriteArrayList<>();
        TransferListener listener = new TransferListener() {
            @Override
            public void onProgress(long done, long total, float fraction, long speed) {
            }

            @Override
            public void onFailure(Call call, IOException e) {
                failures.add(e);
            }
        };
        // The current client and context are kept so finally can restore them, since init replaces
        // both.
        OkHttpClient client = HttpClientHolder.getClient();
        Context context = HttpClientHolder.getContext();
        // As a logging interceptor does, the body is written to a buffer before it is sent.
        HttpClientHolder.init(client.newBuilder().addInterceptor(chain -> {
            // The body is written once here and again when the request is sent; the PUT assertions
            // show the server still got the full JSON after this extra write.
            chain.request().body().writeTo(new Buffer());
            return chain.proceed(chain.request());
        }).build(), context);
        try {
            Echo put = await(HttpWorkerWrapper.put(new Param(backend.url("/echo")), new RspNvwaDefault<>(Echo.class), null, listener)).getResultEntity();

            assertEquals("PUT", put.method);
            assertEquals("a b", new JSONObject(put.body).getString("name"));
        } finally {
            HttpClientHolder.init(client, context);
        }

        // The "missing" directory does not exist under the temp root, so the download cannot
        // create its file and the listener's onFailure is expected.
        new HttpWorkerWrapper().downLoad(backend.url("/echo"), new File(tmp.getRoot(), "missing/file").getPath(), listener);

        // downLoad does not wait for the transfer, so the test polls up to 10 s for the failure to
        // arrive.
        assertTrue(Dart.waitUntil(() -> !failures.isEmpty(), 10000));
    }

    /** Runs the request as the app does (io thread, result on the main thread); its one result. */
    private static <T> T await(Observable<T> request) {
        // The list is thread-safe because onNext runs on a different thread from the one polling
        // it.
        List<T> results = new CopyOnWriteArrayList<>();
        HttpWorkerWrapper.asynchronousDoObservable(request, new DefaultSubscriber<T>("test") {
            @Override
            public void onNext(T t) {
                results.add(t);
            }
        });
        // The wait's result is ignored; on a timeout the size check below fails instead.
        Dart.waitUntil(() -> !results.isEmpty(), 10000);
        assertEquals(1, results.size());
        return results.get(0);
    }
}
