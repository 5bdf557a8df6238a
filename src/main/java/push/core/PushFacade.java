/*
 * Central entry of the push module. init stores the app and config, creates notification channels
 * on Android O and later, records whether notifications are on, and starts each configured loader.
 * Registration by device id waits for the config's smid. It polls every two seconds on a
 * single-thread scheduler until the smid appears, then calls registerByDeviceId on every loader
 * and stops the poller. register and unregister pass a uid to each loader. The notification and
 * pass-through handlers read the listeners kept here.
 */
package push.core;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import push.channel.ChannelLoader;
import push.track.PushTracker;

import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushFacade {

    /**
     * Created eagerly; every field except listeners stays null until init.
     */
    private static PushFacade instance = new PushFacade();

    private Application app;

    private List<ChannelLoader> channels;

    private PushConfig config;

    /**
     * Copy-on-write, so iterating handlers see a snapshot: an add during delivery neither throws
     * nor joins that pass.
     */
    private List<PushListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Non-null only while a smid poll is pending; realRegister shuts it down and clears it.
     */
    private ScheduledExecutorService timerService;

    public static PushFacade getInstance() {
        return instance;
    }

    private PushFacade() {
    }

    /**
     * Runs under the instance lock, either from the synchronized registerByDeviceId or from a poll
     * tick that locks this.
     */
    private void realRegister() {
        IKLog.d("PushFacade", "realRegisterByDeviceId");

        if (timerService != null) {
            // shutdown stops future ticks, while a tick already running, such as the one calling
            // here, finishes.
            timerService.shutdown();
            timerService = null;
        }

        for (ChannelLoader loader : channels) {
            loader.registerByDeviceId(app);
        }
    }

    /**
     * Clears the uid in every loader before the shared register state. Needs init first, since
     * channels is null until then.
     */
    public void unregister(int uid) {
        for (ChannelLoader loader : channels) {
            loader.clearUid(app, uid);
        }
        RegisterHelper.unRegister(app, uid);
    }

    public List<PushListener> getListeners() {
        return listeners;
    }

    public synchronized void registerByDeviceId() {
        if (getConfig() == null) {
            IKLog.d("PushFacade", "registerByDeviceId getPushConfig() is null");
            return;
        }
        String smid = getConfig().getSmid();

        IKLog.d("PushFacade", "registerByDeviceId smid:" + smid);

        // With a smid, registration happens at once. Without one a poller starts, and a second
        // call made while it is pending returns.
        if (TextUtils.isEmpty(smid)) {
            if (timerService != null) {
                IKLog.d("PushFacade", "registerByDeviceId smidTimerService has run");
                return;
            }

            // poll every 2 seconds until the smid becomes available
            timerService = Executors.newSingleThreadScheduledExecutor();
            // Initial delay is 0, so the first check runs right away on the poll thread.
            timerService.scheduleAtFixedRate(() -> {
                synchronized (this) {
                    // A tick that waited while the app thread registered finds the poller gone.
                    if (timerService != null && !TextUtils.isEmpty(getConfig().getSmid())) {
                        realRegister();
                    }
                }
            }, 0, 2, TimeUnit.SECONDS);
        } else {
            realRegister();
        }
    }

    /**
     * Must run before any register or unregister call, because channels is only set here. Loaders
     * start in list order.
     */
    public void init(Application application, PushConfig config) {
        // app and config are set before any loader starts, so a loader that calls back into the
        // facade during start already sees them.
        this.app = application;
        this.config = config;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // Channel creation is left to the config and is skipped below Android O.
                config.createNotificationChannels(nm);
            }
        }

        PushTracker.trackSwitchStatus(application);

        // An unmodifiable view over the config's list, so changes to that list still show through
        // here.
        this.channels = Collections.unmodifiableList(config.getChannels());

        for (ChannelLoader loader : channels) {
            loader.start(application);
        }
    }

    public PushConfig getConfig() {
        return config;
    }

    /**
     * Sets the uid on each loader; unlike unregister it does not call RegisterHelper.
     */
    public void register(int uid) {
        for (ChannelLoader loader : channels) {
            loader.setUid(app, uid);
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice for each message.
     */
    public void addListener(PushListener listener) {
        this.listeners.add(listener);
    }

    public interface PushConfig {

        /**
         * An empty or null smid makes registerByDeviceId poll until a value is returned.
         */
        String getSmid();

        String getAppName();

        String getRegisterUrl();

        String getDeviceRegisterUrl();

        /**
         * Query parameters of the registration requests.
         */
        Map<String, String> getHeaders();

        List<ChannelLoader> getChannels();

        void createNotificationChannels(NotificationManager nm);
    }
}
