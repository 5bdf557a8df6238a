/*
 * Receives JPush callbacks and routes each with channel value 2. Registration IDs are registered
 * against JPushLoader's stored uid, opened notifications go to NotificationHandler, and custom
 * messages go to PassThroughHandler. For custom messages, the message body is used when it parses
 * as a JSON object; otherwise the extra field is sent.
 */
package com.quavatro.ikpush.platform.jpush;

import android.content.Context;
import android.text.TextUtils;

import push.notification.NotificationHandler;
import push.passthrough.PassThroughHandler;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.quavatro.ikpush.register.RegisterHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver2 extends JPushMessageReceiver {

    @Override
    public void onRegister(Context context, String registrationId) {
        if (TextUtils.isEmpty(registrationId)) {
            return;
        }

        int uid = JPushLoader.registeredId;
        // Without a uid nothing is sent here. JPushLoader.setUid reads the registration ID
        // itself once a uid is set.
        if (uid > 0) {
            RegisterHelper.register(context, uid, 2, registrationId);
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // Notifications with no extras, or a null message, fall back to the SDK's default open
        // handling instead of the app handler.
        if (notificationMessage != null && !TextUtils.isEmpty(notificationMessage.notificationExtras)) {
            NotificationHandler.handle(context, 2, notificationMessage.notificationExtras);
        }
        else {
            super.onNotifyMessageOpened(context, notificationMessage);
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        String data = customMessage.message;
        // If message is not a JSON object, for example plain text "hello", extra is sent instead,
        // even if extra is itself empty or not JSON.
        if (!isJson(data)) {
            data = customMessage.extra;
        }

        PassThroughHandler.handle(context, 2, data);
    }

    /**
     * Returns true only when content parses as a JSON object; null, empty text or a JSON array
     * such as "[1]" gives false.
     */
    private static boolean isJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        try {
            new JSONObject(content);
            return true;
        } catch (JSONException e) {
            // ignore
            return false;
        }
    }
}
