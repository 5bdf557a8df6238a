/*
 * Channel loader for HMS push: start turns on HMS auto-init, and setUid and clearUid track the
 * current uid in a static field that HuaWeiMessageService reads. Registration uses the token the
 * service cached, so setUid and registerByDeviceId send nothing until onNewToken has run.
 */
package com.quavatro.ikpush.platform.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessaging;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;

import push.channel.ChannelLoader;

/**
 * 华为推送初始化
 */
public class HuaWeiPushLoader extends ChannelLoader {

    /**
     * 当前注册的ID，0 表示未注册
     */
    protected static int registeredId;

    @Override
    public void start(Context context) {
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void clearUid(Context context, int uid) {
        // Only the stored uid is cleared; clearing 5 while 7 is stored leaves 7 in place.
        if (HuaWeiPushLoader.registeredId == uid) {
            registeredId = 0;
        }
    }

    @Override
    public void setUid(Context context, int uid) {
        // The uid is stored before the token check, so a token that arrives later through
        // onNewToken still registers with it.
        HuaWeiPushLoader.registeredId = uid;

        if (!TextUtils.isEmpty(HuaWeiMessageService.token)) {
            RegisterHelper.register(context, uid, 8, HuaWeiMessageService.token);
        }
    }

    @Override
    public void registerByDeviceId(Context ctx) {
        IKLog.d("PushUtils", "HuaWeiPushLoader registerByDeviceId");
        if (!TextUtils.isEmpty(HuaWeiMessageService.token)) {
            RegisterHelper.registerByDeviceId(ctx, 8, HuaWeiMessageService.token);
        }
    }
}
