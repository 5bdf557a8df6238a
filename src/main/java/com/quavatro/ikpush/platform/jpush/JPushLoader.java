/*
 * Channel loader for JPush: start initializes the SDK, and setUid stores the uid in a static field
 * that JPushMessageReceiver2 reads when a registration ID arrives. setUid and registerByDeviceId
 * both query the SDK's current registration ID and send nothing while it is empty. For setUid, the
 * receiver's onRegister then registers once an ID arrives.
 */
package com.quavatro.ikpush.platform.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;

import push.channel.ChannelLoader;

/**
 * 初始化极光推送
 */
public class JPushLoader extends ChannelLoader {

    /**
     * 当前注册的ID，0 表示未注册
     */
    protected static int registeredId;

    @Override
    public void start(Context context) {
        JPushInterface.init(context);
    }

    @Override
    public void clearUid(Context context, int uid) {
        // A stale uid, such as clearing 5 after setUid(7), leaves the current registration
        // untouched.
        if (uid == registeredId) {
            registeredId = 0;
        }
    }

    @Override
    public void setUid(Context context, int uid) {
        // The uid is stored before the lookup, so onRegister can still use it if no ID is
        // available yet.
        registeredId = uid;
        String registrationId = JPushInterface.getRegistrationID(context);
        if (!TextUtils.isEmpty(registrationId)) {
            RegisterHelper.register(context, uid, 2, registrationId);
        }
    }

    @Override
    public void registerByDeviceId(Context ctx) {
        IKLog.d("PushUtils", "JPushLoader registerByDeviceId");
        String registrationId = JPushInterface.getRegistrationID(ctx);
        if (!TextUtils.isEmpty(registrationId)) {
            RegisterHelper.registerByDeviceId(ctx, 2, registrationId);
        }
    }
}
