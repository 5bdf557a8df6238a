/*
 * Handles each response to IpRefresher's config request. A non-empty ip list is turned into an
 * InKeConnFacade.ConnConfig and pushed through refresh. On both success and failure the next fetch
 * is scheduled 30 seconds later on the refresher's handler. Together with fetchIpList this forms
 * the polling loop, which stops once registered goes false.
 */
package app.connection.facade.refresh;

import android.text.TextUtils;

import com.wellara.conn.adapter.network.ConnConfigResponse;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.facade.InKeConnFacade;

import java.util.ArrayList;

/**
 * Description: 请求回调
 */
class IpRefreshCallback implements IKNetworkManager.NetworkCallback<ConnConfigResponse> {

    final IpRefresher refresher;
    final String host;
    final long sessionId;

    IpRefreshCallback(IpRefresher refresher, String host, long sessionId) {
        this.refresher = refresher;
        this.host = host;
        this.sessionId = sessionId;
    }

    @Override
    public void onFailure(int errorCode) {
        // Clearing the handler first leaves only one pending fetch, so repeated failures never
        // stack up parallel polling loops.
        refresher.handler.removeCallbacksAndMessages(null);
        refresher.handler.postDelayed(() -> refresher.fetchIpList(host, sessionId), 30000L);
    }

    @Override
    public void onSuccess(ConnConfigResponse result) {
        // A null result or an empty single_ips leaves the current config untouched, and only the
        // reschedule below runs.
        if (result != null && result.single_ips != null && result.single_ips.size() > 0) {
            //刷新长链接配置数据
            InKeConnFacade.ConnConfig connect = new InKeConnFacade.ConnConfig();
            connect.connectTimeout = result.connect_timeout;
            connect.handshakeTimeout = result.handshake_timeout;
            connect.loginTimeout = result.login_timeout;
            connect.heartbeatInterval = result.heartbeat_interval;
            connect.subscribeTimeout = result.subscribe_timeout;
            connect.backupConnectTimeout = result.backup_connect_timeout;
            connect.backupReadTimeout = result.backup_read_timeout;
            connect.tags = result.single_backup_uri;
            connect.endpoints = new ArrayList<>();
            ConnLog.log("RefreshExecutor", "Host = " + result.single_ips.toString());
            for (String it : result.single_ips) {
                if (!TextUtils.isEmpty(it)) {
                    String[] content = it.split(":");
                    if (content.length == 2) {
                        connect.endpoints.add(new ServerAddress(content[0], Integer.parseInt(content[1])));
                    }
                }
            }
            InKeConnFacade.getInstance().refresh(connect);
        }

        // Polling always continues after 30 s.
        refresher.handler.removeCallbacksAndMessages(null);
        refresher.handler.postDelayed(() -> refresher.fetchIpList(host, sessionId), 30000L);
    }
}
