/*
 * Turns a JSON value into a Boolean leniently. JSON booleans pass through unchanged. Numbers are
 * true only when their int value is above zero, so 0 and -3 give false. Strings are true only when
 * they equal "true" in any case. Any other value, such as an object or array, gives false rather
 * than an exception.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();

            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }

            if (primitive.isNumber()) {
                int intValue = primitive.getAsInt();
                return intValue > 0;
            }

            if (primitive.isString()) {
                String strValue = primitive.getAsString();
                return "true".equalsIgnoreCase(strValue);
            }
        }
        return false;
    }
}
