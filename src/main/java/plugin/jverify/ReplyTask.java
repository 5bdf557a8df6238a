/*
 * Delivers a map back to Flutter when run, either as a call on the plugin's channel or as the
 * success value of a pending call.
 */
package plugin.jverify;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

class ReplyTask implements Runnable {

    final JVerifyPlugin plugin;
    final MethodChannel.Result result;
    final String method;
    final Map arguments;

    ReplyTask(JVerifyPlugin plugin, MethodChannel.Result result, String method, Map arguments) {
        this.plugin = plugin;
        this.result = result;
        this.method = method;
        this.arguments = arguments;
    }

    @Override
    public void run() {
        // A channel call is made only when there is no pending result and a method name is given;
        // otherwise the map completes the result.
        if (result == null && method != null) {
            plugin.channel.invokeMethod(method, arguments);
        } else {
            result.success(arguments);
        }
    }
}
