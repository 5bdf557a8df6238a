/*
 * Receives Xiaomi push callbacks with channel value 3. A successful register result registers its
 * token against MiPushLoader's stored uid, and pass-through messages go to PassThroughHandler.
 * Notification clicks launch MiPushDispatcher with the message content as the "data" extra, and
 * arrived notifications are only logged.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.register.RegisterHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import push.passthrough.PassThroughHandler;

/**
 * 小米推送消息接收器
 */
public class MiMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "MiMessageReceiver";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String cmd = message.getCommand();
        final List<String> cmds = message.getCommandArguments();
        // The token is the first command argument; a null or empty list yields null, which the
        // empty check below rejects.
        String pushToken = (cmds != null && cmds.size() > 0) ? cmds.get(0) : null;


        if ("register".equals(cmd)) {
            // Only result code 0 goes on to registration; with any other code the token is
            // dropped.
            if (message.getResultCode() == 0L) {
                if (!TextUtils.isEmpty(pushToken)) {
                    int uid = MiPushLoader.registeredId;
                    // Without a positive uid nothing is sent here; MiPushLoader.setUid later reads
                    // the token from MiPushClient.getRegId itself.
                    if (uid > 0) {
                        RegisterHelper.register(context, uid, 3, pushToken);
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        // 记录到达的通知消息
        Log.d(TAG, "onNotificationMessageArrived: " + message.getContent());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PassThroughHandler.handle(context, 3, message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);

        // 跳转相关的设置
        Intent intent = new Intent();
        intent.setClass(context, MiPushDispatcher.class);
        // NEW_TASK is required because a receiver's context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", message.getContent());
        context.startActivity(intent);
    }
}
