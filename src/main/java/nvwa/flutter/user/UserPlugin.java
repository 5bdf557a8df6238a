/*
 * Flutter plugin entry point that opens one method channel under a fixed name and forwards every
 * incoming call to UserMethodRouter. The router is created with the plugin, but it only gets its
 * handlers once the engine attaches.
 */
package nvwa.flutter.user;

import nvwa.flutter.user.router.UserMethodRouter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UserPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    /**
     * Created at construction, so dispatch can be called safely. It still has no handlers until
     * attach runs in onAttachedToEngine.
     */
    private UserMethodRouter router = new UserMethodRouter();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.wellara.nvwa/nvwa_user");
        channel.setMethodCallHandler(this);
        // Must run after the handler is set and before any call is answered, because it fills the
        // router's handler table using the application context.
        router.attach(flutterPluginBinding);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the channel's handler is cleared here; the router keeps its handler table and
        // context.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        router.dispatch(call, result);
    }
}
