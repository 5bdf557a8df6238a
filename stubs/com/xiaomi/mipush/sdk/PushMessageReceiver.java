// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk), which no registry here serves: the app's receiver of Xiaomi events. A
// broadcast of ACTION carries EXTRA_TYPE: TYPE_COMMAND (EXTRA_COMMAND, EXTRA_RESULT_CODE,
// EXTRA_COMMAND_ARGUMENTS) -> onReceiveRegisterResult for "register"; TYPE_PASS_THROUGH,
// TYPE_NOTIFICATION_ARRIVED, TYPE_NOTIFICATION_CLICKED (EXTRA_CONTENT) -> onReceivePassThroughMessage,
// onNotificationMessageArrived, onNotificationMessageClicked.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_COMMAND_ARGUMENTS = "command_arguments";
    public static final String EXTRA_CONTENT = "content";
    public static final String TYPE_COMMAND = "command";
    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_COMMAND.equals(type)) {
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                    intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS),
                    intent.getLongExtra(EXTRA_RESULT_CODE, -1));
            // Other commands are dropped here; Xiaomi's receiver also hands every command result
            // to onCommandResult, which this stub lacks.
            if ("register".equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
        } else if (TYPE_PASS_THROUGH.equals(type)) {
            // Only the content is carried; Xiaomi's MiPushMessage also has fields such as the
            // message id, title and description.
            onReceivePassThroughMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        } else if (TYPE_NOTIFICATION_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        } else if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
