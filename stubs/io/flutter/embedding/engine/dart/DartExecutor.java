// Stand-in for the Flutter engine embedding (io.flutter): the engine's Dart executor, a messenger that
// joins the platform channels to the in-memory Dart side.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {

    private final DartSide dartSide = new DartSide();

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        dartSide.messenger.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        dartSide.messenger.setMessageHandler(channel, handler);
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart side, which the start harness and the tests drive. */
    public DartSide getDartSide() {
        return dartSide;
    }
}
