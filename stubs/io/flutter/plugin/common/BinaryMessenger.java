// Stand-in for the Flutter engine embedding (io.flutter): the messenger between platform channels and
// the Dart side. In memory, a message is the value its codec made (checked and copied), not bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
