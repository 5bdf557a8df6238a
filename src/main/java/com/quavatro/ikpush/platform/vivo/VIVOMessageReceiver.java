package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavatro.ikpush.register.RegisterHelper;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * 接收push消息的类
 */
public class VIVOMessageReceiver extends OpenClientPushMessageReceiver {

    /**
     * 当push消息点击后回调
     *
     * @param message push消息实体类，通过该类的getSkipContent方法来获取消息的跳转内容
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        // Passed on as it is. An empty value makes VivoPushDispatcher finish at once.
        String skipContent = message.getSkipContent();
        Intent intent = new Intent();
        intent.setClass(context, VivoPushDispatcher.class);
        // This flag is required because the receiver's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", skipContent);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        if (!TextUtils.isEmpty(regId)) {
            // Reads the static uid set by VivoPushLoader. It stays 0 until setUid stores a
            // positive value, so nothing is sent before then.
            if (VivoPushLoader.uid > 0) {
                RegisterHelper.register(context, VivoPushLoader.uid, 10, regId);
            }
        }
    }
}
