/*
 * Gson deserializer that accepts booleans sent as real booleans, numbers or strings, and falls
 * back to false for anything else.
 */
package com.obronix.common.network.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * 服务返回的Boolean可能时int类型的情况下,通过此类进行转换
 */
public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(final JsonElement json, final Type typeof, final JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonPrimitive()) {
            // Objects and arrays cannot be read as a flag, so they give false instead of throwing.
            return false;
        }
        JsonPrimitive prim = json.getAsJsonPrimitive();
        if (prim.isBoolean()) {
            return prim.getAsBoolean();
        } else if (prim.isNumber()) {
            // The value is cut to an int first: 2 gives true, 0.5 becomes 0 and gives false, and
            // negative numbers give false.
            return prim.getAsInt() > 0;
        } else if (prim.isString()) {
            // Only the text true, in any letter case, counts as true; "1" or "yes" gives false.
            return "true".equalsIgnoreCase(prim.getAsString());
        }

        return false;
    }
}
