/*
 * Activity opened with a "data" string extra. A missing or empty value finishes it at once.
 * Otherwise the value goes to NotificationHandler with push type 10, and finishing is posted to
 * run on a later main-loop turn, after onCreate returns.
 */
package com.quavatro.ikpush.platform.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import push.notification.NotificationHandler;

public class VivoPushDispatcher extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            finish();
        } else {
            NotificationHandler.handle(this, 10, data);
            new Handler().post(new VivoFinishTask(this));
        }
    }

}
