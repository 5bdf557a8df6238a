/*
 * Receives the outcome of a GET and answers the waiting Dart call on the main looper, since
 * Flutter results must be answered on that thread.
 */
package inke.network;

import android.os.Handler;
import android.os.Looper;

import com.wellara.core.network.IKNetworkManager;

import io.flutter.plugin.common.MethodChannel;

class GetCallback implements IKNetworkManager.NetworkCallback<String> {
    GetCallback(final NetworkPlugin plugin, final MethodChannel.Result result) {
        this.plugin = plugin;
        this.result = result;
    }

    @Override
    public void onSuccess(String body) {
        // A new main-looper handler is made per callback, and the body goes to Dart unchanged as a
        // string.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new GetSuccessTask(this, body));
    }

    @Override
    public void onFailure(int code) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new GetErrorTask(this, code));
    }

    private final NetworkPlugin plugin;
    final MethodChannel.Result result;
}
