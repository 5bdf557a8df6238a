// Stand-in for the Flutter engine embedding (io.flutter): the plain string codec.
package io.flutter.plugin.common;

public final class StringCodec implements MessageCodec<String> {

    public static final StringCodec INSTANCE = new StringCodec();

    @Override
    public Object encodeMessage(String message) {
        return message;
    }

    @Override
    public String decodeMessage(Object message) {
        return (String) message;
    }
}
