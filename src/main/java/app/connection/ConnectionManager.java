/*
 * Process-wide holder of one ConnectionConfig: init validates and stores it, and the static
 * getters read its fields for the rest of the connection code. Every getter other than getInstance
 * goes through getConfig, so any call before a successful init throws IllegalStateException. The
 * optional parts (ip provider, signer, atom info, RSA manager) are checked for null on each read.
 * The supplied functions are called anew on every request, with no result cached here.
 */
package app.connection;

import android.content.Context;

import app.connection2.Connection;

import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.auth.sign.SignParams;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.uint.UInt;
import com.wellara.conn.core.uint.ULong;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.conn.core.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;

import org.json.JSONObject;

public class ConnectionManager {

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    /**
     * Shared fallback scheduler, created with the class and used whenever the config leaves
     * executor null. Its single thread runs scheduled tasks one at a time.
     */
    private static final ScheduledExecutorService defaultExecutor = Executors.newSingleThreadScheduledExecutor();

    private Context context;
    private ConnectionConfig config;

    private ConnectionManager() {
    }

    /**
     * appInfo is final in the config, so this value changes only when init is called again with a
     * different config.
     */
    public static UInt getAppInfo() {
        return getConfig().appInfo;
    }

    public static JSONObject getAtomInfo() {
        Supplier<JSONObject> atomInfoProvider = getConfig().atomInfoProvider;
        ConnUtils.checkState(atomInfoProvider != null, "没有配置原子信息");
        return atomInfoProvider.get();
    }

    /**
     * Throws rather than returning null, so callers never need their own null check on the config.
     */
    public static ConnectionConfig getConfig() {
        ConnectionConfig config = getInstance().config;
        if (config == null) {
            throw new IllegalStateException("还没有对长链接进行配置");
        }
        return config;
    }

    public static int getConnectTimeout() {
        return getConfig().connectTimeout;
    }

    public static int getReadIdleTimeout() {
        return getConfig().readIdleTimeout;
    }

    public static int getHandshakeTimeout() {
        return getConfig().handshakeTimeout;
    }

    public static int getHeartbeatInterval() {
        return getConfig().heartbeatInterval;
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public static Logger getLogger() {
        return getConfig().logger;
    }

    public static int getLoginTimeout() {
        return getConfig().loginTimeout;
    }

    /**
     * Calls the provider on each request and returns whatever it supplies; nothing is cached here.
     */
    public static ServerAddress getServerAddress() {
        Supplier<ServerAddress> ipProvider = getConfig().ipProvider;
        ConnUtils.checkState(ipProvider != null, "没有配置ip");
        return ipProvider.get();
    }

    public static RsaManager getRsaManager() {
        RsaManager rsaManager = getConfig().rsaManager;
        ConnUtils.checkState(rsaManager != null, "rsaManager == null");
        return rsaManager;
    }

    public static int getSubscribeTimeout() {
        return getConfig().subscribeTimeout;
    }

    public static boolean isDebug() {
        return getConfig().debug;
    }

    /**
     * Both checks run before anything is stored, so a rejected config leaves the earlier one in
     * place. Example: heartbeatInterval 10 needs readIdleTimeout of at least 11. A null config throws
     * NullPointerException at the first check. A second successful call replaces the config for
     * all later getters.
     */
    public void init(Context context, ConnectionConfig config) {
        ConnUtils.checkState(context != null);
        ConnUtils.checkState(config.heartbeatInterval > 0);
        // 读空闲超时要大于心跳间隔
        ConnUtils.checkArgument(config.readIdleTimeout > config.heartbeatInterval);

        this.context = context;
        this.config = config;
    }

    /**
     * Example: any config whose executor is null gets defaultExecutor, so all such configs share
     * the same scheduling thread.
     */
    public static ScheduledExecutorService getExecutor() {
        ScheduledExecutorService executor = getConfig().executor;
        return executor == null ? defaultExecutor : executor;
    }

    public static String sign(SignParams input) {
        Function<SignParams, String> signer = getConfig().signer;
        ConnUtils.checkState(signer != null, "没有配置身份校验sign");
        return signer.apply(input);
    }

    /**
     * Delegates to the configured factory. Unless it was replaced, that is ConnectionConfig's
     * default, which builds a HandshakeConnection with a stats listener.
     */
    public static Connection createSession(ULong uid) {
        ConnLog.log("ConnectionManager","createUa() called with: uid = [" + uid + "]");
        return getConfig().sessionFactory.create(uid);
    }
}
