/*
 * Models fill themselves from JSON by reflection: readJson walks the class chain, readValue
 * converts one key by the field's declared type, and lists of models recurse into readJson.
 */
package h.a.a.a.n.a;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel implements Serializable {

    /**
     * Fills each @Persisted field of this class and its superclasses from the JSON key of the same
     * name. Missing keys leave the field as it is. A Map keeps the JSON values, and a List holds
     * BaseModel subclasses of its element type, each built through its no-argument constructor.
     */
    public void readJson(JSONObject json) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        // Walks from the runtime class up to, but not including, BaseModel, so subclass fields are
        // read before inherited ones and a plain BaseModel reads nothing.
        for (Class<?> type = getClass(); type != BaseModel.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName();
                if (field.isAnnotationPresent(Persisted.class) && json.has(name)) {
                    field.setAccessible(true);
                    // setAccessible lets private fields be written. A boxed number or boolean is
                    // unboxed into a primitive field, and a value that does not fit the field's
                    // type makes field.set throw IllegalArgumentException.
                    field.set(this, readValue(field, json, name));
                }
            }
        }
    }

    private static Object readValue(Field field, JSONObject json, String name) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        Class<?> type = field.getType();
        // The org.json getters convert where they can, such as "5" to 5 for an int field, and
        // throw JSONException otherwise.
        if (type == String.class) {
            return json.getString(name);
        } else if (type == int.class || type == Integer.class) {
            return json.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return json.getLong(name);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(name);
        } else if (Map.class.isAssignableFrom(type)) {
            // Values stay as org.json gives them, so a nested object or array stays a JSONObject
            // or JSONArray in the map.
            JSONObject object = json.getJSONObject(name);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } else if (List.class.isAssignableFrom(type)) {
            // Needs a List declared with a concrete element class, such as List<ActionHolder>; a
            // raw List or a wildcard element makes a cast throw ClassCastException.
            Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            JSONArray array = json.getJSONArray(name);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Every element must be a JSON object and the element class a BaseModel with a
                // no-argument constructor; each item is filled by the same readJson, so nested
                // models are read to any depth.
                BaseModel item = (BaseModel) itemType.getDeclaredConstructor().newInstance();
                item.readJson(array.getJSONObject(i));
                list.add(item);
            }
            return list;
        }
        // Any other field type gets the raw JSON value, which field.set accepts only when it fits
        // that type.
        return json.get(name);
    }
}
