// Stand-in for the Flutter engine embedding (io.flutter): a named stream of events to Dart. Dart
// calls "listen" and "cancel"; each event goes to Dart as an envelope like a method reply
// ({0, event}, {1, code, message, details}, null at the end of the stream).
package io.flutter.plugin.common;

import android.util.Log;

public final class EventChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            try {
                if ("listen".equals(call.method)) {
                    // A second listen here doesn't cancel the open stream, and a sink still sends
                    // after endOfStream or cancel. Flutter's EventChannel cancels the old stream
                    // before onListen and drops events from an ended or replaced sink.
                    handler.onListen(call.arguments, new EventSink() {
                        @Override
                        public void success(Object event) {
                            messenger.send(name, new Object[]{0, StandardMessageCodec.copy(event)}, null);
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            messenger.send(name, new Object[]{1, errorCode, errorMessage,
                                    StandardMessageCodec.copy(errorDetails)}, null);
                        }

                        @Override
                        public void endOfStream() {
                            messenger.send(name, null, null);
                        }
                    });
                } else if ("cancel".equals(call.method)) {
                    handler.onCancel(call.arguments);
                } else {
                    reply.reply(null);
                    return;
                }
                reply.reply(new Object[]{0, null});
            } catch (RuntimeException e) {
                Log.e("EventChannel#" + name, "Failed to " + call.method, e);
                reply.reply(new Object[]{1, "error", e.getMessage(), null});
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
