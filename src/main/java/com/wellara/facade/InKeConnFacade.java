/*
 * A process-wide entry point for the long connection, reached through getInstance. A config
 * builder's start calls install, which builds the connection config from the builder, the stored
 * timeouts and the stored server list, then hands it to the connection manager. refresh writes new
 * addresses, topics and timeouts to those stores, and cleanCache clears them. Subscriptions are
 * kept in a concurrent map with one subscriber per tag. Sending, history sync and observer
 * registration delegate to a lazily made sender, the session holder's connection and the message
 * dispatcher.
 */
package com.wellara.facade;

import android.app.Application;
import android.content.Context;

import app.connection.ConnectionConfig;
import app.connection.ConnectionManager;
import app.connection2.Connection;
import app.connection2.SessionFactory;
import app.connection2.SessionHolder;
import app.subscribe.Subscriber;
import base.im.conn.subscribe.cache.TopicCache;
import conn.send.Msg;
import conn.send.MsgSender;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.auth.sign.SignParams;
import com.wellara.conn.core.common.ReconnectPolicy;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.dispatch.MsgDispatcher;
import com.wellara.conn.core.observer.MsgObserver;
import com.wellara.conn.core.uint.UInt;
import com.wellara.conn.core.util.Logger;
import com.wellara.facade.store.ConnectionAddressManager;
import com.wellara.facade.store.ConnectionTimeConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.json.JSONObject;

public class InKeConnFacade {
    private static final String TAG = "InKeConnFacade";
    /**
     * Created on the first getLauncher call and reused afterwards.
     */
    private SessionHolder connLauncher;
    private Map<String, Subscriber> mSubscribers = new ConcurrentHashMap<>();
    /**
     * The counter behind round-robin address choice. It keeps counting across reloads of the
     * address list.
     */
    private AtomicInteger sIndex = new AtomicInteger(0);
    private Application mContext;
    private MsgSender sender;

    private static final InKeConnFacade INSTANCE = new InKeConnFacade();

    private InKeConnFacade() {
    }

    /**
     * install is reached only through ConnConfigBuilder.start. The context is stored before the
     * session check, and a missing session throws before the connection manager is touched.
     */
    private void install(Application context, ConnConfigBuilder builder) {
        this.mContext = context;
        UInt apkSession = builder.getSession();
        if (apkSession == null) {
            throw new IllegalStateException("apkSession is null~");
        }

        ConnectionConfig connConfig = new ConnectionConfig(apkSession);
        connConfig.sessionFactory = builder.getConnectionFactory();
        connConfig.rsaManager = new RsaManager(mContext);
        connConfig.signer = SignParams::sign;
        // Stored values are scaled by 1000, for example 15 becomes 15000. heartbeatInterval and
        // readIdleTimeout are used as they are.
        connConfig.connectTimeout = 1000 * ConnectionTimeConfig.connectTime.load();
        connConfig.heartbeatInterval = ConnectionTimeConfig.heartbeatInterval.load();
        connConfig.handshakeTimeout = 1000 * ConnectionTimeConfig.handshakeTime.load();
        connConfig.loginTimeout = 1000 * ConnectionTimeConfig.loginTime.load();
        connConfig.subscribeTimeout = 1000 * ConnectionTimeConfig.subscribeTime.load();
        // readIdleTimeout is fixed here and is not taken from the stores.
        connConfig.readIdleTimeout = 120;
        // 轮询选取服务器地址
        connConfig.ipProvider = () -> {
            List<ServerAddress> serverAddresses = ConnectionAddressManager.loadAddresses();
            if (serverAddresses == null || serverAddresses.size() < 1) {
                return null;
            }
            // incrementAndGet starts at 1, so with three addresses successive calls pick index 1,
            // then 2, then 0. Null is returned when the store holds no address.
            return serverAddresses.get(sIndex.incrementAndGet() % serverAddresses.size());
        };
        connConfig.atomInfoProvider = builder.getJsonHandler();
        connConfig.logger = builder.getLogger();

        // The stored timeouts are read once above. Values saved later through refresh reach the
        // manager only on another start.
        ConnectionManager.getInstance().init(mContext, connConfig);
    }

    /**
     * refresh only writes to the stores, and a null config is ignored. The backup connect and read
     * timeouts are saved, but install reads neither of them.
     */
    public void refresh(ConnConfig connConfig) {
        if (connConfig == null) return;
        ConnectionAddressManager.saveAddresses(connConfig.endpoints);
        TopicCache.save(connConfig.tags);
        ConnectionTimeConfig.applyConfig(
                connConfig.heartbeatInterval,
                connConfig.connectTimeout,
                connConfig.handshakeTimeout,
                connConfig.loginTimeout,
                connConfig.subscribeTimeout,
                connConfig.backupConnectTimeout,
                connConfig.backupReadTimeout);
    }

    /**
     * Each call makes a new builder bound to this facade with default settings.
     */
    public ConnConfigBuilder Builder() {
        return new ConnConfigBuilder(this);
    }

    public SessionHolder getLauncher() {
        if (connLauncher == null) {
            connLauncher = new SessionHolder();
        }
        return connLauncher;
    }

    public static InKeConnFacade getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return getInstance().mContext;
    }

    public Map<String, Subscriber> getSubscribers() {
        return mSubscribers;
    }

    /**
     * Returns false and does not subscribe again when the tag already has a subscriber. The
     * subscriber is stored only after subscribe() returns, so if it throws, nothing is recorded.
     */
    public boolean subscribe(String tag) {
        Subscriber subscriber = mSubscribers.get(tag);
        if (subscriber != null) {
            return false;
        }
        subscriber = new Subscriber(tag);
        subscriber.subscribe();
        mSubscribers.put(tag, subscriber);
        return true;
    }

    /**
     * The entry is removed before unsubscribe runs; false means the tag had no subscriber.
     */
    public boolean unSubscribe(String tag) {
        Subscriber subscriber = mSubscribers.remove(tag);
        if (subscriber == null) {
            return false;
        }
        subscriber.unsubscribe();
        return true;
    }

    /**
     * The sender is created on the first send and reused afterwards.
     */
    public void send(Msg msg) {
        if (sender == null) {
            sender = new MsgSender();
        }
        sender.send(msg);
    }

    /**
     * The request is dropped without notice when there is no connection or it has no channel.
     * Otherwise the result only reaches the log through HistoryMsgCallback.
     */
    public void syncHistoryMsg(String seq) {
        Connection conn = getLauncher().getConnection();
        if (conn == null || !conn.hasChannel()) return;

        conn.sendWithLiveId(seq, new HistoryMsgCallback(this));
    }

    public void unRegisterMsgObserver(MsgObserver observer) {
        MsgDispatcher.getInstance().unregister(observer);
    }

    public void registerMsgObserver(String ev, String tp, MsgObserver observer) {
        MsgDispatcher.getInstance().register(ev, tp, observer);
    }

    /**
     * Clears the same three stores that refresh writes and install reads.
     */
    public void cleanCache() {
        ConnectionAddressManager.clearAddresses();
        TopicCache.clear();
        ConnectionTimeConfig.clearAll();
    }

    /**
     * The apk id becomes the session and the supplier replaces the throwing default. The builder
     * then starts at once, so policy, logger, listeners and the alternate channel keep their
     * defaults.
     */
    public static void init(Application installedApplication, long apkId, Supplier<JSONObject> supper) {
        ConnConfigBuilder builder = getInstance().Builder();
        builder.setSession(UInt.of(apkId));
        builder.setJsonHandler(supper);
        builder.start(installedApplication);
    }








    /**
     * A plain holder passed to refresh. Its values are saved to the address, topic and timeout
     * stores as given.
     */
    public static class ConnConfig {
        public List<ServerAddress> endpoints;
        public String[] tags;
        public int subscribeTimeout;
        public int handshakeTimeout;
        public int loginTimeout;
        public int connectTimeout;
        public int heartbeatInterval;
        public int backupConnectTimeout;
        public int backupReadTimeout;
    }

    /**
     * An inner class, so making one needs an enclosing facade. start installs into the facade
     * passed to the constructor, not the enclosing one.
     */
    public class ConnConfigBuilder {
        private InKeConnFacade facade;
        private UInt session;
        private ReconnectPolicy policy = ReconnectPolicy.DEFAULT;
        private Logger logger = Logger.DEFAULT;
        private boolean enabled = false;
        /**
         * Both defaults receive this builder, so ConnectionFactory reads useAltChannel and
         * listeners from it on every connection it creates.
         */
        private Supplier<JSONObject> jsonHandler = new DefaultJsonSupplier(this);
        private SessionFactory connectionFactory = new ConnectionFactory(this);
        boolean useAltChannel = false;
        List<ConnectionListener> listeners = null;

        public ConnConfigBuilder(InKeConnFacade facade) {
            this.facade = facade;
        }

        public SessionFactory getConnectionFactory() {
            return connectionFactory;
        }

        public ReconnectPolicy getPolicy() {
            return policy;
        }

        /**
         * The list is made on the first add as a copy-on-write list, so ConnectionFactory can
         * iterate it while more listeners are added.
         */
        public ConnConfigBuilder addListener(ConnectionListener lishener) {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
            }
            listeners.add(lishener);
            return this;
        }

        public Supplier<JSONObject> getJsonHandler() {
            return jsonHandler;
        }

        public UInt getSession() {
            return session;
        }

        public ConnConfigBuilder setSession(UInt session) {
            this.session = session;
            return this;
        }

        public ConnConfigBuilder setPolicy(ReconnectPolicy policy) {
            this.policy = policy;
            return this;
        }

        public Logger getLogger() {
            return logger;
        }

        public ConnConfigBuilder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * The tracker listens to every connection created afterwards.
         */
        public ConnConfigBuilder setTracker(ConnectionListener tracker) {
            return addListener(tracker);
        }

        public ConnConfigBuilder setJsonHandler(Supplier<JSONObject> jsonHandler) {
            this.jsonHandler = jsonHandler;
            return this;
        }

        /**
         * Each call runs install again, which passes a newly built config to the connection
         * manager's init.
         */
        public void start(Application context) {
            facade.install(context, this);
        }
    }
}
