// Stand-in for the Flutter engine embedding (io.flutter): a named channel of method calls, both ways.
// A reply is an envelope: {0, value} for success, {1, code, message, details} for an error, null for
// not implemented.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    /**
     * Only the messenger-and-name constructor is offered; unlike Flutter, whose MethodChannel also
     * takes a MethodCodec (StandardMethodCodec by default), this one has no codec argument.
     */
    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Platform to Dart; the Dart side's reply reaches callback on the main thread. */
    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, new MethodCall(method, StandardMessageCodec.copy(arguments)),
                callback == null ? null : reply -> new Handler(Looper.getMainLooper()).post(() -> deliver(reply, callback)));
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            try {
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(new Object[]{0, StandardMessageCodec.copy(result)});
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(new Object[]{1, errorCode, errorMessage, StandardMessageCodec.copy(errorDetails)});
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                reply.reply(new Object[]{1, "error", e.getMessage(), Log.getStackTraceString(e)});
            }
        });
    }

    /** Hands a reply envelope on to a Result. */
    public static void deliver(Object envelope, Result result) {
        // An exception thrown by the Result escapes here, unlike Flutter, which catches a
        // RuntimeException from the result callback and logs it.
        if (envelope == null) {
            result.notImplemented();
            return;
        }
        Object[] e = (Object[]) envelope;
        if (Integer.valueOf(0).equals(e[0])) {
            result.success(e[1]);
        } else {
            result.error((String) e[1], (String) e[2], e[3]);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
