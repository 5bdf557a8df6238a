// Stand-in for QQ Connect (com.tencent.tauth), which no registry here serves: the activity through which
// QQ answers the app; declared in the manifest, it closes at once.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
