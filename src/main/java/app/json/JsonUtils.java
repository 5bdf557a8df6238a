/*
 * Holds one shared Gson instance, built once when the class loads. It uses BooleanDeserializer for
 * Boolean and boolean targets and MapDeserializer for Map and HashMap targets. Each parse helper
 * returns null for null or empty input and also returns null when parsing throws. fromJson and
 * fromJsonType log the failure with the input and target type, while fromJsonList discards it
 * silently. fromJsonList builds its ArrayList<E> target at runtime through ListParameterizedType,
 * because a Class token alone cannot carry the element type.
 */
package app.json;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    private static Gson gson;

    static {
        initGson();
    }

    private static void initGson() {
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        MapDeserializer mapDeserializer = new MapDeserializer();
        // The same BooleanDeserializer serves both the boxed and the primitive type, so every
        // boolean field gets the lenient parsing.
        gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanDeserializer)
                .registerTypeAdapter(boolean.class, booleanDeserializer)
                .registerTypeAdapter(HashMap.class, mapDeserializer)
                .registerTypeAdapter(Map.class, mapDeserializer)
                .create();
    }

    /**
     * List类型的Json串转为List对象
     *
     * @param json  Json串
     * @param clazz List中值类型
     * @param <E>   List中值类型
     */
    public static <E> List<E> fromJsonList(String json, Class<E> clazz) {
        if (TextUtils.isEmpty(json) || gson == null)
            return null;
        try {
            // The parameterized type makes Gson deserialize each element as clazz rather than as
            // untyped values.
            return gson.fromJson(json, new ListParameterizedType(clazz));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Describes ArrayList<elementType> to Gson; its instances are created only through
     * fromJsonList.
     */
    public static final class ListParameterizedType implements ParameterizedType {

        private Type elementType;

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getOwnerType() {
            // A null owner marks the type as top-level rather than nested.
            return null;
        }

        @Override
        public Type getRawType() {
            // Gson picks the collection to build from the raw type, so lists returned by
            // fromJsonList are ArrayList instances.
            return ArrayList.class;
        }

        private ListParameterizedType(Type elementType) {
            this.elementType = elementType;
        }
    }

    public static String toJson(Object src) {
        if (gson == null)
            return null;
        return gson.toJson(src);
    }

    /**
     * Json 转为对象
     *
     * @param json  Json串
     * @param clazz 对象类型
     * @param <E>   对象类型
     */
    public static <E> E fromJson(String json, Class<E> clazz) {
        if (TextUtils.isEmpty(json) || gson == null) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            // The log message includes the full JSON input and the target class name.
            Log.e("IKLog","解析json过程中发生异常: json: + " + json + " class: " + clazz.getName(), e);
        }
        return null;
    }

    /**
     * 按指定类型解析json串
     *
     * @param json Json串
     * @param type 对象类型
     * @param <E>  对象类型
     */
    public static <E> E fromJsonType(String json, Type type) {
        if (TextUtils.isEmpty(json) || gson == null)
            return null;
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e("IKLog","解析json过程中发生异常: json: + " + json + " class: " + type.toString(), e);
        }
        return null;
    }

}
