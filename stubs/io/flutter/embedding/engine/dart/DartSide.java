// Stand-in for the Flutter engine embedding (io.flutter): the Dart side of the channels, driven by the
// start harness and the tests in place of the app's Dart code. Dart-to-platform messages run on the
// main thread, as Flutter runs them; what the platform sends to Dart reaches the Listener.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartSide {

    /** Platform-to-Dart method calls (MethodCall) and messages; Dart answers a call with null. */
    public interface Listener {
        void onPlatformMessage(String channel, Object message);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BinaryMessenger.BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.EventSink> sinks = new ConcurrentHashMap<>();
    private volatile Listener listener;

    final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            EventChannel.EventSink sink = sinks.get(channel);
            if (sink != null) {
                if (message == null) {
                    sink.endOfStream();
                } else {
                    Object[] e = (Object[]) message;
                    if (Integer.valueOf(0).equals(e[0])) {
                        sink.success(e[1]);
                    } else {
                        sink.error((String) e[1], (String) e[2], e[3]);
                    }
                }
                return;
            }
            Listener l = listener;
            if (l != null) {
                l.onPlatformMessage(channel, message);
            }
            if (callback != null) {
                // Every platform method call gets a success with null here, whether or not a
                // listener is set. With Flutter, a Dart channel that has no handler replies null,
                // which the platform receives as notImplemented.
                callback.reply(message instanceof MethodCall ? new Object[]{0, null} : null);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A Dart MethodChannel call; the reply reaches result on the main thread. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        final MethodCall call = new MethodCall(method, new StandardMessageCodec().encodeMessage(arguments));
        main.post(() -> {
            BinaryMessenger.BinaryMessageHandler handler = handlers.get(channel);
            if (handler == null) {
                result.notImplemented();
            } else {
                handler.onMessage(call, reply -> main.post(() -> MethodChannel.deliver(reply, result)));
            }
        });
    }

    /** A Dart BasicMessageChannel message; reply gets the platform's answer, null when none. */
    public void send(String channel, Object message, BasicMessageChannel.Reply<Object> reply) {
        main.post(() -> {
            BinaryMessenger.BinaryMessageHandler handler = handlers.get(channel);
            if (handler == null) {
                reply.reply(null);
            } else {
                handler.onMessage(message, r -> main.post(() -> reply.reply(r)));
            }
        });
    }

    /** Subscribes to a Dart EventChannel: events reach sink; a refused listen reaches it as an error. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        sinks.put(channel, sink);
        invokeMethod(channel, "listen", arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                sink.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                sink.error("notImplemented", "no stream handler on " + channel, null);
            }
        });
    }
}
