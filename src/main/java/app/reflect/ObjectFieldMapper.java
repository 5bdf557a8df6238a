/*
 * Flattens an object graph into an insertion-ordered map from dotted field paths to leaf values.
 * toMap starts a recursive walk with a null path and an empty identity set. collectFields reads
 * each instance field reflectively and either stores it or descends into it with a longer path.
 * The set gains an object on entry and loses it on exit, so it holds only ancestors: a shared
 * object appears under each path, while a cycle stops.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ObjectFieldMapper {
    /**
     * Matching is by exact runtime class, so a BigDecimal or List is walked into, not stored;
     * primitive fields arrive boxed and match here.
     */
    private static final Set<Class<?>> SIMPLE_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            Object.class, String.class, Boolean.class, Character.class,
            Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class
    )));

    public static Map<String, Object> toMap(Object object) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            collectFields(object, map, null, Collections.newSetFromMap(new IdentityHashMap<>()));
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }

    private static boolean isSimpleValue(Object value) {
        // Null counts as simple, so a null field becomes an entry with a null value.
        return value == null || value instanceof Enum<?> || SIMPLE_TYPES.contains(value.getClass());
    }

    // Flattens nested instance fields, inherited ones included, into dotted keys; an object already
    // on the path above (a cycle) is left out
    private static void collectFields(Object object, Map<String, Object> map, String parentPath, Set<Object> parents) throws IllegalAccessException {
        if (object == null || !parents.add(object)) return;
        // Subclass fields come first; a superclass field with the same name overwrites that key's
        // value but keeps its earlier position.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                String path = parentPath == null ? field.getName() : parentPath + "." + field.getName();
                if (isSimpleValue(value)) {
                    map.put(path, value);
                } else {
                    collectFields(value, map, path, parents);
                }
            }
        }
        parents.remove(object);
    }
}
