// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: makes the
// app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here.
        return new WXApiImpl(context, appId);
    }
}
