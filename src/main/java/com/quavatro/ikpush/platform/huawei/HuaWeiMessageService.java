/*
 * Receives HMS push callbacks: data messages go to PassThroughHandler with channel value 8, and
 * new tokens are cached in a static field and registered against the uid that HuaWeiPushLoader
 * holds. The token here and the loader's registeredId are shared static state, so registration
 * happens in whichever of onNewToken or setUid runs second.
 */
package com.quavatro.ikpush.platform.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.quavatro.ikpush.register.RegisterHelper;

import push.passthrough.PassThroughHandler;

/**
 * 华为推送消息接收器
 */
public class HuaWeiMessageService extends HmsMessageService {
    /**
     * 注册到华为就会接收到的推送token
     */
    protected static String token;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String data = remoteMessage.getData();
        // Empty or missing payloads are dropped rather than passed on.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        PassThroughHandler.handle(getApplicationContext(), 8, data);
    }

    @Override
    public void onNewToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // Kept even when no uid is set, so a later setUid can register it.
        HuaWeiMessageService.token = token;

        // Only positive ids register, so a uid of 0 or below skips registration here.
        if (HuaWeiPushLoader.registeredId > 0) {
            RegisterHelper.register(getApplicationContext(), HuaWeiPushLoader.registeredId, 8, token);
        }
    }

}
