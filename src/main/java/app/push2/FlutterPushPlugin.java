/*
 * Bridges a push SDK facade to Flutter. One method channel takes init, bind, unbind,
 * bindByDeviceId and syncNotificationMsg calls, and two event channels stream notification and
 * pass-through messages back to Dart as JSON strings. Attaching to the engine registers a
 * PushEventListener with the facade; it posts each incoming message to the main thread, where the
 * send tasks read the two sink fields that the stream handlers set. init builds the config,
 * initialises the facade and marks PushManager as in the foreground, which notification delivery
 * and the sync both check. syncNotificationMsg drains messages that MessageCacheListener queued
 * before the plugin was ready.
 */
package app.push2;

import android.app.Application;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import push.core.PushFacade;

public class FlutterPushPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * The MethodChannel that will the communication between Flutter and native Android
     * <p>
     * This local reference serves to register the plugin with the Flutter Engine and unregister it
     * when the Flutter Engine is detached from the Activity
     */
    private MethodChannel methodChannel;
    /**
     * PassthroughStreamHandler sets this while Dart listens on the pass-through channel and clears
     * it to null otherwise. PassthroughSendTask drops messages while it is null.
     */
    EventChannel.EventSink passthroughSink;
    /**
     * NotificationStreamHandler sets this while Dart listens. While it is null,
     * NotificationSendTask drops notifications and syncNotificationMessages leaves the queue
     * untouched.
     */
    EventChannel.EventSink notificationSink;
    /**
     * Kept so that the same instance can be removed from the facade's listener list on detach.
     */
    private PushEventListener pushEventListener;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // Each channel name must match the name the Dart side uses, or calls and events never
        // meet.
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_push");
        methodChannel.setMethodCallHandler(this);
        EventChannel passthroughChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_push_channel_passthrough");
        passthroughChannel.setStreamHandler(new PassthroughStreamHandler(this));
        EventChannel notificationChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_push_channel_notification");
        notificationChannel.setStreamHandler(new NotificationStreamHandler(this));
        pushEventListener = new PushEventListener(this);
        // Registered after both stream handlers exist. Messages that arrive before Dart listens
        // are still dropped, because the sinks are null until onListen.
        PushFacade.getInstance().addListener(pushEventListener);
    }


    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
        // The listener is removed from the facade's list. The two event channels keep their stream
        // handlers.
        PushFacade.getInstance().getListeners().remove(pushEventListener);
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Dispatches on the method name. Each branch answers the result exactly once, either here
        // or inside handleInit.
        if (call.method.equals("init")) {
            handleInit(call, result);
        } else if ("bind".equals(call.method)) {
            // uid must arrive as a Dart int. If it is missing, the call fails with error code "-1"
            // and the facade is not called.
            if (call.argument("uid") != null) {
                Integer uid = call.argument("uid");
                PushFacade.getInstance().register(uid);
            } else {
                result.error(String.valueOf(-1), "appName can not be null", "appName can not be null");
                return;
            }
            result.success(true);

        } else if ("unbind".equals(call.method)) {
            if (call.argument("uid") != null) {
                Integer uid = call.argument("uid");
                PushFacade.getInstance().unregister(uid);
            } else {
                result.error(String.valueOf(-1), "appName can not be null", "appName can not be null");
                return;
            }
            result.success(true);

        } else if ("bindByDeviceId".equals(call.method)) {
            // Registers the device with no uid and always replies true.
            PushFacade.getInstance().registerByDeviceId();
            result.success(true);

        } else if ("syncNotificationMsg".equals(call.method)) {
            // Replies true even when nothing was sent, for example when the sink is null or the
            // plugin is not in the foreground.
            syncNotificationMessages();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Checks appName, registerUrl and deviceRegisterUrl in that order and stops at the first
     * missing one with error code "-1". When the call has no arguments at all it replies
     * success(false) rather than an error. A missing android map is an error, even though each of
     * its four fields may be absent.
     */
    private void handleInit(MethodCall call, MethodChannel.Result result) {
        if (call.arguments != null) {
            String appName = getStringArgument("appName", call);
            if (appName == null) {
                result.error(String.valueOf(-1), "param can not be null", "appName");
                return;
            }
            String registerUrl = getStringArgument("registerUrl", call);
            if (registerUrl == null) {
                result.error(String.valueOf(-1), "registerUrl can not be null", "registerUrl can not be null");
                return;
            }
            String deviceRegisterUrl = getStringArgument("deviceRegisterUrl", call);
            if (deviceRegisterUrl == null) {
                result.error(String.valueOf(-1), "deviceRegisterUrl can not be null", "deviceRegisterUrl can not be null");
                return;
            }
            // These empty defaults make PushConfigImpl.createNotificationChannels skip channel
            // creation unless all four values are supplied. For example, giving only channelId and
            // channelName creates nothing.
            String groupId = "";
            String groupName = "";
            String channelId = "";
            String channelName = "";
            if (call.argument("android") != null) {
                HashMap androidArgs = call.argument("android");
                if (androidArgs.get("groupId") != null) {
                    groupId = (String) androidArgs.get("groupId");
                }

                if (androidArgs.get("groupName") != null) {
                    groupName = (String) androidArgs.get("groupName");
                }
                if (androidArgs.get("channelId") != null) {
                    channelId = (String) androidArgs.get("channelId");
                }
                if (androidArgs.get("channelName") != null) {
                    channelName = (String) androidArgs.get("channelName");
                }

                PushConfigImpl config = new PushConfigImpl(this, appName, registerUrl, deviceRegisterUrl, groupId, groupName, channelId, channelName);

                // getCurrentApplication returns null if the reflective lookup fails, and that null
                // is passed to the facade as is.
                PushFacade.getInstance().init(getCurrentApplication(), config);
                // The foreground flag is set only after the facade is initialised. From then on
                // NotificationSendTask forwards notifications and MessageCacheListener stops
                // queuing them.
                PushManager.getInstance().setInForeground(true);
                result.success(true);
            } else {
                result.error(String.valueOf(-1), "android can not be null", "android can not be null");
            }
        } else {
            result.success(false);
        }
    }


    /**
     * Sends queued notification JSON to Dart in arrival order and removes each entry right after
     * success(), so only unsent messages stay queued. It does nothing when the queue is empty or
     * the plugin is not in the foreground. A null sink stops the loop before the first send and
     * leaves the whole queue for a later sync.
     */
    private void syncNotificationMessages() {
        List<JSONObject> pendingMessages = PushManager.getInstance().getPendingMessages();
        if (CollectionUtils.isEmpty(pendingMessages)) {
            return;
        }
        if (PushManager.getInstance().isInForeground()) {
            // Entries are removed through the iterator, which avoids a
            // ConcurrentModificationException on the shared LinkedList.
            Iterator<JSONObject> iterator = pendingMessages.iterator();
            while (iterator.hasNext()) {
                if (notificationSink != null) {
                    JSONObject json = iterator.next();
                    notificationSink.success(json.toString());
                    iterator.remove();
                } else {
                    break;
                }
            }
        }
    }


    private String getStringArgument(String name, MethodCall call) {
        return call.argument(name);
    }


    /**
     * Gets the process Application by calling the static ActivityThread.currentApplication()
     * through reflection. Any exception is printed, and both a failure and a null result return
     * null.
     */
    private Application getCurrentApplication() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentApplicationMethod = activityThreadClass.getMethod("currentApplication");
            Application app = (Application) currentApplicationMethod.invoke(null);
            if (app != null) {
                return app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
