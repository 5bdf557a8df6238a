// Stand-in for the Flutter engine embedding (io.flutter): a message codec, in memory.
package io.flutter.plugin.common;

public interface MessageCodec<T> {

    Object encodeMessage(T message);

    T decodeMessage(Object message);
}
