/*
 * Invisible activity opened from a notification tap: it reads the "data" extra, hands it to
 * NotificationHandler with channel value 8, then closes itself.
 */
package com.quavatro.ikpush.platform.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import push.notification.NotificationHandler;

/**
 * 华为推送消息通知点击处理器
 * 处理完毕后马上退出
 */
public class HuaWeiPushDispatcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to be called before any content is added, and this activity never
        // sets any.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        String data = getIntent().getStringExtra("data");

        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }

        NotificationHandler.handle(this, 8, data);
        // Posting HuaWeiFinishTask moves finish to a later message-loop turn, after onCreate has
        // returned.
        new Handler().post(new HuaWeiFinishTask(this));
    }
}
