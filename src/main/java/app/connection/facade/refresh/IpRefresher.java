/*
 * Polls a config endpoint on the main looper to keep the connection's server list up to date.
 * start registers lifecycle callbacks and fires the first request, and each response schedules the
 * next through handler. fetchIpList does nothing while registered is false, which is how
 * RefreshLifecycleCallbacks pauses polling. The single handler is shared by all of these classes,
 * so removeCallbacksAndMessages from any of them cancels every pending fetch.
 */
package app.connection.facade.refresh;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.wellara.conn.adapter.network.ConnConfigResponse;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import com.quavatro.ingkee.atom.AtomSdk;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 长链接ip刷新机制
 */
public class IpRefresher {

    /**
     * This gate is read at the top of each fetch. It is cleared when the last started activity
     * stops and set again when one starts.
     */
    volatile boolean registered;
    Handler handler; //用于反复执行Fetch

    /**
     * 请求长链接配置，结果由IpRefreshCallback处理
     */
    final void fetchIpList(String host, long sessionId) {

        if (!registered) {
            return;
        }

        String url = buildUrl(host, sessionId);
        BaseRequest request = new BaseRequest();
        request.reqUrl = url;
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        BaseResponse<ConnConfigResponse> response = new BaseResponse<>(ConnConfigResponse.class);
        IKNetworkManager.getInstance().getAsyncHttp(request, response, new IpRefreshCallback(this, host, sessionId));
    }

    private static IpRefresher INSTANCE = new IpRefresher();

    private IpRefresher() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static IpRefresher getInstance() {
        return INSTANCE;
    }

    public void start(Application application, String host, long sessionId) {
        application.registerActivityLifecycleCallbacks(new RefreshLifecycleCallbacks(this, host, sessionId));
        // registered must be set before the first fetch, since fetchIpList returns at once while
        // it is false.
        registered = true;
        fetchIpList(host, sessionId);
    }

    private String buildUrl(String host, long sessionId) {
        Map<String, String> params = AtomSdk.getInstance().getDeviceInfo().getAtomParams();
        // Adds session to the device params; an existing session key is overwritten.
        params.put("session", String.valueOf(sessionId));
        StringBuilder urlBuilder = new StringBuilder(host);
        urlBuilder.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only values are URL-encoded; keys are appended as given.
            urlBuilder.append(entry.getKey()).append("=").append(encodeParam(entry.getValue())).append("&");
        }
        // Removes the final '&'. params always holds at least session, so a host h with only
        // session=5 becomes h?session=5.
        return urlBuilder.deleteCharAt(urlBuilder.length() - 1).toString();
    }

    private String encodeParam(String param) {
        try {
            // On an encoding error the raw value is logged and used unencoded.
            param = URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            ConnLog.logError("RefreshExecutor", "paramEncoder Error: " + param, null);
        }
        return param;
    }
}
