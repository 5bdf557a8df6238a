/*
 * Keeps the connection component's settings fresh while the app is in the foreground. The
 * lifecycle callbacks count started activities. The first start posts a run one second later, and
 * the last stop clears every queued run and the flag. Each run waits for a nonzero session and a
 * non-empty URL from setConnData, then sends a GET carrying the device parameters plus the
 * session. When the answer lists at least one address, its timeouts and host:port endpoints go to
 * the connection facade. Success and failure both queue the next run 30 seconds later on the
 * main-looper handler.
 */
package com.obronix.common.newconnection.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.conn.adapter.network.ConnConfigResponse;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.ingkee.atom.AtomSdk;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * app进入前台后启动连接配置刷新机制，退到后台取消刷新逻辑
 */
public class NewConnConfigRefreshExecutor {
    private static final String TAG = "NewConnConfigRefreshExecutor";
    /**
     * Created once when the class loads; the private constructor keeps getInstance the only way
     * in.
     */
    private static NewConnConfigRefreshExecutor INSTANCE = new NewConnConfigRefreshExecutor();
    //apk会话标识，默认值0L
    private long mApkSession;
    //多任务在handler中有序执行
    Handler mTaskScheduler = new Handler(Looper.getMainLooper());
    /**
     * Checked at the top of every run. A request still in flight when the app goes to the
     * background will queue a run, and that run returns at once because this is false.
     */
    volatile boolean isScheduling = false;
    //刷新连接配置url
    private String mRefreshConfigUrl;


    private NewConnConfigRefreshExecutor() {

    }

    /**
     * Puts "session" into the map returned for the device parameters, then appends each entry as
     * key=encodedValue followed by "&". Keys are not encoded. The final character is dropped,
     * which removes the trailing "&", or the "?" when the map is empty. Example: url "u",
     * parameters {a=1}, session 5 gives "u?a=1&session=5"; the order follows the map's iteration.
     */
    private String buildUrl(String url, long session) {
        Map<String, String> atomParams = AtomSdk.getInstance().getDeviceInfo().getAtomParams();
        atomParams.put("session", String.valueOf(session));
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("?");
        for (Map.Entry<String, String> entry : atomParams.entrySet()) {
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(paramEncoder(entry.getValue()));
            stringBuilder.append("&");
        }
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }

    public static NewConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }

    //URL处理非ASCII编码参数 ，任何需在URL出现的非ASCII编码参数均需要在url编码
    private String paramEncoder(String arg) {
        String result = arg;
        try {
            result = URLEncoder.encode(arg, "UTF-8");
        } catch (Exception e) {
            ConnLog.error(TAG, "paramEncoder Error: " + arg, null);
        }
        return result;
    }

    /**
     * 定时调度获取下发的链接配置，重置到连接组件
     */
    final void scheduleRefreshConnConfig() {
        if (!isScheduling) {
            return;
        }
        // Until setConnData has run with usable values, the loop keeps polling every 30 seconds
        // without sending any request.
        if (mApkSession == 0 || TextUtils.isEmpty(mRefreshConfigUrl)) {
            ConnLog.info(TAG, "null scheduleRefreshConnConfig");
            mTaskScheduler.postDelayed(this::scheduleRefreshConnConfig, 30000L);
            return;
        }
        ConnLog.info(TAG, "start scheduleRefreshConnConfig mRefreshConfigUrl = " + mRefreshConfigUrl + " mApkSession = " + mApkSession);
        BaseRequest launchRequest = new BaseRequest();
        launchRequest.reqUrl = buildUrl(mRefreshConfigUrl, mApkSession);
        launchRequest.reqType = IKNetworkManager.REQ_TYPE.GET;
        // The callbacks run off the main thread; they only queue on mTaskScheduler, so every run
        // stays on the main looper. If getAsyncHttp returns early, no callback fires and the loop
        // stops until restarted.
        NewConnNetworkManager.getInstance().getAsyncHttp(launchRequest, new BaseResponse<>(ConnConfigResponse.class), new NewConnNetworkManager.NetworkCallback<ConnConfigResponse>() {
            @Override
            public void onFailure(int errorCode) {
                ConnLog.info(TAG, "scheduleRefreshConnConfig onFailure = " + errorCode);
                // A run queued meanwhile (back from the background) is dropped, so one loop goes on;
                // two answers on two threads take turns, so both can't queue a run.
                synchronized (NewConnConfigRefreshExecutor.this) {
                    mTaskScheduler.removeCallbacksAndMessages(null);
                    mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 30000L);
                }
            }

            @Override
            public void onSuccess(ConnConfigResponse resultEntity) {
                ConnLog.info(TAG, "scheduleRefreshConnConfig onSuccess = " + (resultEntity == null ? "resultEntity null" : resultEntity.toString()));
                // When the answer is null or has no addresses, the current config is left alone
                // but the timer below is still reset.
                if (resultEntity != null && resultEntity.single_ips != null && resultEntity.single_ips.size() > 0) {
                    InKeConnFacade.ConnConfig connConfig = new InKeConnFacade.ConnConfig();
                    connConfig.connectTimeout = resultEntity.connect_timeout;
                    connConfig.handshakeTimeout = resultEntity.handshake_timeout;
                    connConfig.loginTimeout = resultEntity.login_timeout;
                    connConfig.heartbeatInterval = resultEntity.heartbeat_interval;
                    connConfig.subscribeTimeout = resultEntity.subscribe_timeout;
                    connConfig.backupConnectTimeout = resultEntity.backup_connect_timeout;
                    connConfig.backupReadTimeout = resultEntity.backup_read_timeout;
                    connConfig.tags = resultEntity.single_backup_uri;
                    connConfig.endpoints = new ArrayList<>();
                    for (String ips : resultEntity.single_ips) {
                        if (TextUtils.isEmpty(ips)) {
                            continue;
                        }
                        // Only entries that split into exactly two parts are used: "h:443" becomes
                        // host "h", port 443, while "h" or "a:b:c" are skipped. If every entry is
                        // skipped, the refresh still goes out with an empty endpoint list.
                        String[] ip = ips.split(":");
                        if (ip.length == 2) {
                            connConfig.endpoints.add(new ServerAddress(ip[0], Integer.parseInt(ip[1])));
                        }
                    }
                    InKeConnFacade.getInstance().refresh(connConfig);
                }
                //重置定时器
                synchronized (NewConnConfigRefreshExecutor.this) {
                    mTaskScheduler.removeCallbacksAndMessages(null);
                    mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 30000L);
                }
            }
        });

    }

    /**
     * 通过activity生命周期回调，监控前后台切换，当处于后台时，不刷新连接配置
     *
     * @param application
     */
    public void refreshConfig(Application application) {
        // Each call registers a new callbacks object, and each object keeps its own foreground
        // count.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int mForegroundActivityCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A first start, or any start while the loop is off, posts a run one second later.
                // Every other start only raises the count.
                if (mForegroundActivityCount <= 0 || !isScheduling) {
                    //activity为0的时是首次切换到前台，需要启动调度任务
                    isScheduling = true;
                    mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 1000L);
                }
                mForegroundActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mForegroundActivityCount--;
                // Removing with a null token drops every pending message on this handler, so no
                // queued run survives the move to the background.
                if (mForegroundActivityCount <= 0) {
                    //activity为0的时是最后切换到后台，需要停止调度任务
                    mTaskScheduler.removeCallbacksAndMessages(null);
                    isScheduling = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 初始化连接刷新url和参数
     *
     * @param apkSession
     * @param refreshConfigUrl
     */
    public void setConnData(long apkSession, String refreshConfigUrl) {
        // Only stores the values that the next run reads; it does not start a run.
        this.mRefreshConfigUrl = refreshConfigUrl;
        this.mApkSession = apkSession;
    }

    /**
     * Starts the loop without needing an activity start, and does nothing while a loop is already
     * on. Stopping still depends on the lifecycle callbacks.
     */
    public void startRefreshConfig() {
        if (!isScheduling) {
            isScheduling = true;
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 1000L);
        }
    }
}
