/*
 * Converts a JSON object into a HashMap of plain Java values. Nested objects become HashMaps and
 * arrays become ArrayLists, at any depth. deserialize rejects any non-object with
 * JsonParseException. toMap, toList and toValue then call each other to walk the tree, and all of
 * them share primitiveValue for leaf values. Whole numbers come back as Long, numbers with a
 * fraction or exponent as Gson's Number, booleans as Boolean and strings as String.
 */
package app.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {
    @Override
    public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            // The message has no space between the element and "is", e.g. [1]is not instance of
            // JsonObject.
            throw new JsonParseException(json + "is not instance of JsonObject, cannot be parsed to Map");
        }
        JsonObject jsonObject = json.getAsJsonObject();
        return toMap(jsonObject);
    }

    private HashMap<String, Object> toMap(JsonObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> e : entrySet) {
            JsonElement value = e.getValue();
            if (value.isJsonPrimitive()) {
                //JsonPrimitive
                map.put(e.getKey(), primitiveValue(value.getAsJsonPrimitive()));
            } else if (value instanceof JsonObject) {
                //JsonObject
                map.put(e.getKey(), toMap(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                //JsonArray
                map.put(e.getKey(), toList(value.getAsJsonArray()));
            } else if (value.isJsonNull()) {
                // JSON null keeps its key with a null value, so containsKey is true while get
                // returns null.
                map.put(e.getKey(), null);
            }
        }
        return map;
    }

    private Object primitiveValue(JsonPrimitive jsonPrimitive) {
        if (jsonPrimitive.isNumber()) {
            //整数按 long 返回，小数或科学计数法按 Number 返回
            String value = jsonPrimitive.getAsString();
            // The number's text decides the type: "42" gives the Long 42, while "1.5", "1e3" and
            // "2E-1" are returned as Number without conversion.
            if (value.contains(".") || value.contains("e") || value.contains("E")) {
                return jsonPrimitive.getAsNumber();
            }
            return jsonPrimitive.getAsLong();
        } else if (jsonPrimitive.isBoolean()) {
            return jsonPrimitive.getAsBoolean();
        } else {
            return jsonPrimitive.getAsString();
        }
    }

    private ArrayList<Object> toList(JsonArray jsonArray) {
        ArrayList<Object> list = new ArrayList<>();
        // Elements are converted in index order, so list positions match the JSON array.
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement e = jsonArray.get(i);
            list.add(toValue(e));
        }
        return list;
    }

    private Object toValue(JsonElement e) {
        if (e.isJsonPrimitive()) {
            return primitiveValue(e.getAsJsonPrimitive());
        } else if (e.isJsonObject()) {
            return toMap(e.getAsJsonObject());
        } else if (e.isJsonArray()) {
            return toList(e.getAsJsonArray());
        }
        // Only JSON null reaches this line, so null array elements become null entries and keep
        // their position.
        return null;
    }
}
