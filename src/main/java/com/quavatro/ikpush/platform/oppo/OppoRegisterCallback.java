package com.quavatro.ikpush.platform.oppo;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.register.RegisterHelper;

class OppoRegisterCallback extends OppoRegisterBase {

    final OppoPushLoader loader;

    final Context context;

    OppoRegisterCallback(OppoPushLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    /**
     * Only response code 0 with a non-empty register id counts as success. Anything else is
     * dropped.
     */
    @Override
    public void onRegister(int responseCode, String registerId) {
        if (responseCode == 0 && !TextUtils.isEmpty(registerId)) {
            // Nothing is sent until setUid has stored a positive uid. Both the initial -1 and
            // a cleared 0 are skipped.
            if (loader.uid > 0) {
                RegisterHelper.register(context, loader.uid, 9, registerId);
            }
        }
    }

}
