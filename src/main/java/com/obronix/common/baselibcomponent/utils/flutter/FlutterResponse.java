/*
 * Builds the maps replied over Flutter method channels. Success maps always hold code 0, message
 * "" and a codec-safe data value. Error maps hold only code and message, with no data key.
 */
package com.obronix.common.baselibcomponent.utils.flutter;

import com.google.gson.reflect.TypeToken;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replies to Dart as {code, message, data}: code 0 for success. Only values that the Flutter
 * codec carries are put in the map; any other object goes in as the map (or list) of its JSON.
 */
public final class FlutterResponse {

    private FlutterResponse() {
    }

    public static Map<String, Object> success() {
        return success(null);
    }

    public static Map<String, Object> success(Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", 0);
        map.put("message", "");
        map.put("data", toCodecValue(data));
        return map;
    }

    public static Map<String, Object> error(int code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        return map;
    }

    private static Object toCodecValue(Object data) {
        if (data == null || data instanceof String || data instanceof Boolean || data instanceof Number
                || data instanceof Map || data instanceof List) {
            return data;
        }
        String json = NwGson.get().toJson(data);
        // Round-trips through the shared Gson and picks a List type when the JSON starts with '['.
        // For example, an object with int field a = 1 comes back as a map with a = 1.0, because
        // Gson reads untyped numbers as Double.
        return NwGson.get().fromJson(json, json.startsWith("[")
                ? new TypeToken<List<Object>>() {}.getType() : new TypeToken<Map<String, Object>>() {}.getType());
    }
}
