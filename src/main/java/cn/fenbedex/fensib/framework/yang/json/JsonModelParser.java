/*
 * Fills a model from a JSONObject by reflection. keyFields gathers the annotated, non-static,
 * non-final fields up the class chain, and keyOf picks each field's key. parse constructs the
 * model only when at least one key is present. setField then converts each present value by the
 * field's declared type, calling parse again for nested models.
 */
package cn.fenbedex.fensib.framework.yang.json;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the @JsonKey fields of a model (its own and its superclasses') from a JSONObject.
 */
public class JsonModelParser {

    /**
     * Returns a new model, or null when the object is null, when none of the model's keys is in
     * it, or when the model cannot be built.
     */
    public static <T> T parse(Class<T> cls, JSONObject object) {
        if (cls == null || object == null) {
            return null;
        }
        try {
            // The subclass's fields come first, then each superclass's; two fields with the same
            // key are both set from it.
            List<Field> fields = keyFields(cls);
            boolean found = false;
            for (Field field : fields) {
                if (object.has(keyOf(field))) {
                    found = true;
                    break;
                }
            }
            // An object with none of the keys gives null rather than an empty model, e.g. {} or a
            // reply of another shape.
            if (!found) {
                return null;
            }
            // The model needs a no-argument constructor of any visibility; without one,
            // getDeclaredConstructor throws and the result is null.
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : fields) {
                String key = keyOf(field);
                if (object.has(key)) {
                    setField(model, field, object, key);
                }
            }
            return model;
        } catch (Exception e) {
            Log.w("JsonModelParser", "cannot parse " + cls.getName(), e);
            return null;
        }
    }

    private static void setField(Object model, Field field, JSONObject o, String key) throws Exception {
        Class<?> type = field.getType();
        // raw may be JSONObject.NULL, which only the non-numeric branches below handle.
        Object raw = o.opt(key);
        field.setAccessible(true);
        // The numeric and boolean branches run before the NULL check, so JSON null gives 0 or
        // false even for Integer or Boolean fields; optDouble's fallback is NaN.
        if (type == int.class || type == Integer.class) {
            field.set(model, o.optInt(key));
        } else if (type == long.class || type == Long.class) {
            field.set(model, o.optLong(key));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, o.optBoolean(key));
        } else if (type == double.class || type == Double.class) {
            field.set(model, o.optDouble(key));
        } else if (type == float.class || type == Float.class) {
            field.set(model, (float) o.optDouble(key));
        } else if (raw == JSONObject.NULL) {
            field.set(model, null);
        } else if (type == String.class) {
            // Non-string values become their text, e.g. 5 becomes "5".
            field.set(model, String.valueOf(raw));
        } else if (type == JSONObject.class || type == JSONArray.class) {
            // A field typed JSONObject or JSONArray gets null when the value is the other
            // structure or a scalar.
            field.set(model, type.isInstance(raw) ? raw : null);
        } else if (raw instanceof JSONObject && !keyFields(type).isEmpty()) {
            field.set(model, parse(type, (JSONObject) raw));
        } else if (type.isInstance(raw)) {
            field.set(model, raw);
        }
    }

    private static List<Field> keyFields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (field.isAnnotationPresent(JsonKey.class) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    list.add(field);
                }
            }
        }
        return list;
    }

    private static String keyOf(Field field) {
        JsonKey jsonKey = field.getAnnotation(JsonKey.class);
        if (!jsonKey.key().isEmpty()) {
            return jsonKey.key();
        }
        return jsonKey.name().isEmpty() ? field.getName() : jsonKey.name();
    }
}
