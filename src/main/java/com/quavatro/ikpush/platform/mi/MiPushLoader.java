/*
 * Channel loader for Xiaomi push: start registers with MiPushClient using the app id and key from
 * manifest meta-data, and installs MiPushLogger for SDK logs. setUid stores the uid in a static
 * field that MiMessageReceiver reads when a register result arrives, and registers at once if
 * MiPushClient already has a reg id. registerByDeviceId does the same without a uid.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.AppUtils;
import com.quavatro.ingkee.logger.IKLog;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import push.channel.ChannelLoader;

/**
 * 小米推送初始化
 */
public class MiPushLoader extends ChannelLoader {

    /**
     * 当前注册的ID，0 表示未注册
     */
    protected static int registeredId;

    @Override
    public void start(Context context) {
        /**
         * 仅在主进程初始化SDK。
         */
        if (AppUtils.isMainProcess(context)) {
            /**
             * 读取 meta-data 中的 appId、appKey。
             */
            final Bundle bundle = AppUtils.getMetaData(context);
            // Without meta-data registerPush is skipped, but the logger below is still installed.
            if (bundle != null) {
                MiPushClient.registerPush(context, bundle.getString("MI_APP_ID"), bundle.getString("MI_APP_KEY"));
            }
        }

        // The logger is installed in every process, not only the main one.
        Logger.setLogger(context, new MiPushLogger(this));
    }

    @Override
    public void clearUid(Context context, int uid) {
        // Clearing a uid other than the stored one, for example 5 while 7 is stored, changes
        // nothing.
        if (uid == registeredId) {
            registeredId = 0;
        }
    }

    @Override
    public void registerByDeviceId(Context ctx) {
        IKLog.d("PushUtils", "MiPushLoader registerByDeviceId");
        final String token = MiPushClient.getRegId(ctx);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerByDeviceId(ctx, 3, token);
        }
    }

    /**
     * 保存ID，已有 token 时立即注册。
     */
    @Override
    public void setUid(Context context, int uid) {
        registeredId = uid;
        final String token = MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.register(context, uid, 3, token);
        }
    }
}
