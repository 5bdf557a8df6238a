/*
 * Push configuration handed to the facade's init. It returns the app name and URLs from Dart's
 * init call and reads headers and the smid from the device-info SDK on every call. It also creates
 * at most one notification channel inside its own group, and it builds the channel loaders by
 * passing itself to the channel factory.
 */
package app.push2;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.text.TextUtils;

import com.quavatro.ingkee.atom.AtomSdk;

import java.util.List;
import java.util.Map;

import push.core.PushChannels;
import push.core.PushFacade;
import push.channel.ChannelLoader;

class PushConfigImpl implements PushFacade.PushConfig {
    final String appName;
    final String registerUrl;
    final String deviceRegisterUrl;
    final String groupId;
    final String groupName;
    final String channelId;
    final String channelName;
    final FlutterPushPlugin plugin;


    PushConfigImpl(FlutterPushPlugin plugin, String appName, String registerUrl, String deviceRegisterUrl, String groupId, String groupName, String channelId, String channelName) {
        this.plugin = plugin;
        this.appName = appName;
        this.registerUrl = registerUrl;
        this.deviceRegisterUrl = deviceRegisterUrl;
        this.groupId = groupId;
        this.groupName = groupName;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Fetched afresh on each call rather than captured at init, so later changes in device
        // info are picked up.
        return AtomSdk.getInstance().getDeviceInfo().getHeaders();
    }

    @Override
    public String getRegisterUrl() {
        return registerUrl;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getDeviceRegisterUrl() {
        return deviceRegisterUrl;
    }

    @Override
    public String getSmid() {
        return AtomSdk.getInstance().getDeviceInfo().getSmid();
    }

    @Override
    public void createNotificationChannels(NotificationManager notificationManager) {
        // All four values must be non-empty, or nothing is created. The group is created first so
        // the channel can name it by id, and the channel's importance is fixed at default.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(channelName)) {
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(this.groupId, this.groupName));
            NotificationChannel channel = new NotificationChannel(this.channelId, this.channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(this.groupId);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public List<ChannelLoader> getChannels() {
        // Hands this config object itself to the channel factory.
        return PushChannels.createChannels(this);
    }
}
