package inke.network;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runs getRequest on a worker thread. The Dart call is answered later by GetCallback; a request
 * that cannot be made (an empty url throws in buildUrl) is answered here as failed, with 1001.
 */
class GetRequestTask implements Runnable {
    GetRequestTask(final NetworkPlugin plugin, final MethodCall call,
                  final MethodChannel.Result result) {
        this.plugin = plugin;
        this.call = call;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            plugin.getRequest(call, result);
        } catch (Throwable e) {
            new GetCallback(plugin, result).onFailure(1001);
        }
    }

    private final NetworkPlugin plugin;
    private final MethodCall call;
    private final MethodChannel.Result result;
}
