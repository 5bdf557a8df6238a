// Stand-in for the Flutter engine embedding (io.flutter): a named channel of plain messages, both ways.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

public final class BasicMessageChannel<T> {

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message) {
        send(message, null);
    }

    /** Platform to Dart; Dart's reply reaches callback on the main thread. */
    public void send(T message, final Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message), callback == null ? null
                : reply -> new Handler(Looper.getMainLooper()).post(() -> callback.reply(codec.decodeMessage(reply))));
    }

    public void setMessageHandler(final MessageHandler<T> handler) {
        // A handler that throws is not caught here, whereas Flutter's BasicMessageChannel logs the
        // exception and replies null.
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
                handler.onMessage(codec.decodeMessage(message), r -> reply.reply(codec.encodeMessage(r))));
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
