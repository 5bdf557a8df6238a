/*
 * Holds the long-connection settings that ConnectionManager.init checks and that its static
 * getters then read. Every field except appInfo is public and can be changed; appInfo is fixed
 * when the object is built.
 */
package app.connection;

import app.connection2.Connection;
import app.connection2.HandshakeConnection;
import app.connection2.SessionFactory;

import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.auth.sign.SignParams;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.uint.UInt;
import com.wellara.conn.core.util.Logger;

import conn.stats.ConnectionStats;

import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;

import org.json.JSONObject;

public class ConnectionConfig {

    /**
     * The default factory builds a new HandshakeConnection for the uid on each call. It attaches a
     * ConnectionStats listener labelled with the session's simple class name.
     */
    private static final SessionFactory defaultSessionFactory = uid -> {
        Connection session = new HandshakeConnection(uid);
        session.addListener(new ConnectionStats(session.getClass().getSimpleName()));
        return session;
    };

    public final UInt appInfo;

    /**
     * ipProvider, signer and atomInfoProvider have no default, so the matching ConnectionManager
     * getter fails its checkState until they are set.
     */
    public Supplier<ServerAddress> ipProvider;
    public Function<SignParams, String> signer;
    public Supplier<JSONObject> atomInfoProvider;

    public Logger logger = Logger.DEFAULT;

    public RsaManager rsaManager;

    /**
     * If this is left null, ConnectionManager.getExecutor falls back to its shared single-thread
     * scheduler.
     */
    public ScheduledExecutorService executor;
    public SessionFactory sessionFactory = defaultSessionFactory;

    public boolean debug = false;

    /**
     * ConnectionManager.init requires heartbeatInterval > 0 and readIdleTimeout > heartbeatInterval;
     * the defaults 10 and 200 pass.
     */
    public int heartbeatInterval = 10;
    public int connectTimeout = 5000;
    public int handshakeTimeout = 5000;
    public int loginTimeout = 5000;
    public int subscribeTimeout = 5000;
    public int readIdleTimeout = 200;


    public ConnectionConfig(UInt appInfo) {
        this.appInfo = appInfo;
    }
}
