/*
 * Drives IKNetworkManager as its callers do against a local back end. It covers POST bodies
 * encoded per BUILD_TYPE, replies parsed through BaseResponse or reported as failure code 1003,
 * and PUT uploads that must leave one idle pooled connection and no open handle on the file. send
 * and put turn the asynchronous callbacks into one value taken from a blocking queue within 10
 * seconds, or null on a timeout. The upload test swaps the OkHttpClient of both IKNetworkManager
 * and NewConnNetworkManager, and restores the originals, read by reflection, in finally.
 */
package com.wellara.core.network;

import static org.junit.Assert.assertEquals;

import com.obronix.common.newconnection.api.NewConnNetworkManager;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.webuy.AppTestRunner;
import com.wellara.webuy.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;

import server.ApiServer;

/** The callback HTTP client as its users call it: bodies by build type, parsed replies. */
@RunWith(AppTestRunner.class)
public class IKNetworkManagerTest {
    private ApiServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void postBodyByBuildType() throws Exception {
        // FORM_DATA url-encodes the body, so "v w" arrives as v%20w.
        BaseRequest form = post(IKNetworkManager.BUILD_TYPE.FORM_DATA);
        form.reqBody.put("k", "v w");
        JSONObject formEcho = new JSONObject((String) send(form, null));
        assertEquals("k=v%20w", formEcho.getString("body"));
        assertEquals("application/x-www-form-urlencoded", formEcho.getJSONObject("headers").getString("content-type"));

        BaseRequest json = post(IKNetworkManager.BUILD_TYPE.JSON);
        json.reqBody.put("k", "v w");
        JSONObject jsonEcho = new JSONObject((String) send(json, null));
        assertEquals("v w", new JSONObject(jsonEcho.getString("body")).getString("k"));
        assertEquals("application/json; charset=utf-8", jsonEcho.getJSONObject("headers").getString("content-type"));

        // BYTE sends extInfo's "data" bytes unchanged, labelled text/plain.
        BaseRequest bytes = post(IKNetworkManager.BUILD_TYPE.BYTE);
        bytes.extInfo = new HashMap<>();
        bytes.extInfo.put("data", "raw bytes".getBytes(StandardCharsets.UTF_8));
        JSONObject bytesEcho = new JSONObject((String) send(bytes, null));
        assertEquals("raw bytes", bytesEcho.getString("body"));
        assertEquals("text/plain; charset=utf-8", bytesEcho.getJSONObject("headers").getString("content-type"));
    }

    @Test
    public void parsedReplyOrParseFailure1003() throws Exception {
        backend.addEndpoint("/plain", r -> new ApiServer.Reply(200, "text/plain", "not json".getBytes(StandardCharsets.UTF_8)));
        BaseRequest missing = new BaseRequest();
        missing.reqUrl = backend.url("/nothing");
        missing.reqType = IKNetworkManager.REQ_TYPE.GET;
        BaseRequest plain = new BaseRequest();
        plain.reqUrl = backend.url("/plain");
        plain.reqType = IKNetworkManager.REQ_TYPE.GET;

        // The 404 reply has a JSON body, so it still parses and its error fields reach onSuccess
        // as a BaseModel.
        BaseModel model = (BaseModel) send(missing, new BaseResponse<>(BaseModel.class));

        assertEquals(404, model.dm_error);
        assertEquals("no endpoint", model.error_msg);
        // Plain text cannot be parsed as JSON, so onFailure gets 1003 instead.
        assertEquals(1003, send(plain, new BaseResponse<>(BaseModel.class)));
    }

    @Test
    public void uploadsReleaseTheirConnectionAndFile() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "file bytes".getBytes(StandardCharsets.UTF_8));
        UploadRequest request = new UploadRequest();
        request.filePath = file.getPath();
        request.reqUrl = backend.url("/echo");
        request.contentType = "text/plain";
        OkHttpClient client = new OkHttpClient();
        OkHttpClient newConnClient = new OkHttpClient();
        // The private clients are read by reflection so finally can put them back.
        Object old = ReflectionHelpers.getField(IKNetworkManager.getInstance(), "mOkHttpClient");
        Object oldNewConn = ReflectionHelpers.getField(NewConnNetworkManager.getInstance(), "mOkHttpClient");
        IKNetworkManager.getInstance().init(client);
        NewConnNetworkManager.getInstance().init(newConnClient);
        try {
            assertEquals("finished", put(l -> IKNetworkManager.getInstance().putAsyncHttp(request, new LinkedHashMap<>(), l)));
            // One idle connection means the response was closed and its connection returned to the
            // pool; an unclosed response would keep the connection busy.
            assertEquals(1, client.connectionPool().idleConnectionCount());
            // No descriptor left on the file shows the upload closed it after sending.
            assertEquals(0, openHandles(file));
            assertEquals("finished", put(l -> NewConnNetworkManager.getInstance().putAsyncHttp(request, new LinkedHashMap<>(), l)));
            assertEquals(1, newConnClient.connectionPool().idleConnectionCount());
        } finally {
            IKNetworkManager.getInstance().init((OkHttpClient) old);
            NewConnNetworkManager.getInstance().init((OkHttpClient) oldNewConn);
        }
    }

    private BaseRequest post(IKNetworkManager.BUILD_TYPE type) {
        BaseRequest request = new BaseRequest();
        request.reqUrl = backend.url("/echo");
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = type;
        // With needParse false and no parser, onSuccess gets the raw reply string, which the tests
        // parse as JSON.
        request.needParse = false;
        return request;
    }

    /** What the upload's listener heard at its end: "finished", or the code of onFailure. */
    private static Object put(Consumer<ProgressListener> upload) throws InterruptedException {
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        upload.accept(new ProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long progress, long max, boolean done, int id) {
            }

            @Override
            public void onFinished() {
                got.add("finished");
            }

            @Override
            public void onFailure(int code, String message) {
                got.add(code);
            }
        });
        // Only the first callback's value is returned; null means none came within 10 s.
        return got.poll(10, TimeUnit.SECONDS);
    }

    /** How many of this process's file descriptors are open on file (Linux). */
    private static long openHandles(File file) throws IOException {
        // toRealPath resolves symlinks so the path compares equal to the link targets under
        // /proc/self/fd.
        Path real = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(real);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    /** What the callback got: the data of onSuccess, or the code of onFailure. */
    private static Object send(BaseRequest request, BaseResponse<?> parser) throws InterruptedException {
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        IKNetworkManager.getInstance().postAsyncHttp(request, parser, new IKNetworkManager.NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                got.add(data);
            }

            @Override
            public void onFailure(int errCode) {
                got.add(errCode);
            }
        });
        return got.poll(10, TimeUnit.SECONDS);
    }
}
