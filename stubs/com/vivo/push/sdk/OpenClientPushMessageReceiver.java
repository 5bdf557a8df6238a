// Stand-in for Vivo push (com.vivo.push), which no registry here serves: the app's receiver of Vivo events. A
// broadcast of ACTION carries EXTRA_TYPE: TYPE_REG_ID (EXTRA_REG_ID) -> onReceiveRegId,
// TYPE_NOTIFICATION_CLICKED (EXTRA_SKIP_CONTENT) -> onNotificationMessageClicked.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_SKIP_CONTENT = "skip_content";
    public static final String TYPE_REG_ID = "reg_id";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_REG_ID.equals(type)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
            // Only the skip content is passed on, whereas Vivo's UPSNotificationMessage also
            // carries a title, content and message id.
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra(EXTRA_SKIP_CONTENT)));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
