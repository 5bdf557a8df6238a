// Stand-in for the Flutter engine embedding (io.flutter): the standard codec, in memory. It takes the
// values Flutter's codec takes, gives them as Flutter gives them (List -> ArrayList, Map -> HashMap,
// Short/Byte -> Integer, Float -> Double) and refuses any other type the way Flutter does.
package io.flutter.plugin.common;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public Object encodeMessage(Object message) {
        return copy(message);
    }

    @Override
    public Object decodeMessage(Object message) {
        return message;
    }

    static Object copy(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String || value instanceof BigInteger) {
            return value;
        }
        if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        }
        if (value instanceof long[]) {
            return ((long[]) value).clone();
        }
        if (value instanceof double[]) {
            return ((double[]) value).clone();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(copy(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        }
        // Any CharSequence other than String is refused here, whereas Flutter's
        // StandardMessageCodec sends it as its toString() and it arrives as a String.
        throw new IllegalArgumentException(
                "Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
}
