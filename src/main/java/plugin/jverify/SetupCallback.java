/*
 * Handles the SDK's initialization callback by logging the code and result text, then forwarding
 * both to Flutter as an event.
 */
package plugin.jverify;

import android.util.Log;

import cn.jiguang.verifysdk.api.RequestCallback;

import java.util.HashMap;
import java.util.Map;

class SetupCallback implements RequestCallback<String> {

    final JVerifyPlugin plugin;

    SetupCallback(JVerifyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onResult(int code, String result) {
        Log.d("| JVER | Android | -", "Action - [init] code = " + code + " result = " + result);
        Map map = new HashMap();
        map.put(JVerifyPlugin.CODE, code);
        map.put(JVerifyPlugin.MESSAGE, result);
        // Passing no result together with an event name matches ReplyTask's channel-call case, so
        // Dart receives onReceiveSDKSetupCallBackEvent.
        plugin.sendEvent(map, null, "onReceiveSDKSetupCallBackEvent");
    }
}
