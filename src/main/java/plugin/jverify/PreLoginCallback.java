/*
 * Receives the pre-login result from the verification SDK and logs it, using code 7000 to choose
 * between a success and a failure log. It then hands code, message, security number and operator
 * to the plugin as a map, together with the pending Flutter result.
 */
package plugin.jverify;

import android.util.Log;

import cn.jiguang.verifysdk.api.PreLoginListener;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

class PreLoginCallback implements PreLoginListener {

    final JVerifyPlugin plugin;
    final MethodChannel.Result result;

    PreLoginCallback(JVerifyPlugin plugin, MethodChannel.Result result) {
        this.plugin = plugin;
        this.result = result;
    }

    @Override
    public void onResult(final int code, final String content, String operator, final String securityNum) {
        Log.d("| JVER | Android | -", "[" + code + "]message=" + content + ",securityNum=" + securityNum + ",operator=" + operator);
        // Code 7000 changes only the log level and text, and the map below is built the same way
        // for every code.
        if (code == 7000) {
            Log.d("| JVER | Android | -", "verify success, message =" + content);
        } else {
            Log.e("| JVER | Android | -", "verify fail，code=" + code + ", message =" + content);
        }
        // The keys come from JVerifyPlugin constants, so the Dart side reads the same names.
        Map retMap = new HashMap();
        retMap.put(JVerifyPlugin.CODE, code);
        retMap.put(JVerifyPlugin.MESSAGE, content);
        retMap.put(JVerifyPlugin.SECURITY_NUM, securityNum);
        retMap.put(JVerifyPlugin.OPERATOR, operator);
        // The pending result is passed with no method name, which matches ReplyTask's
        // result.success branch.
        plugin.sendEvent(retMap, result, null);
    }
}
