package inke.network;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runs postRequest on a worker thread. The Dart call is answered later by PostCallback, not by
 * this task.
 */
class PostRequestTask implements Runnable {
    PostRequestTask(final NetworkPlugin plugin, final MethodCall call,
                   final MethodChannel.Result result) {
        this.plugin = plugin;
        this.call = call;
        this.result = result;
    }

    @Override
    public void run() {
        plugin.postRequest(call, result);
    }

    private final NetworkPlugin plugin;
    private final MethodCall call;
    private final MethodChannel.Result result;
}
