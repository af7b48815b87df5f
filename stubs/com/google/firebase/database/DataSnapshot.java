// Stand-in for the Firebase Realtime Database DataSnapshot: the value at a path when it was read,
// with child paths, children (a list's are keyed "0", "1", ...) and mapping onto bean fields by name.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        List<String> keys = FirebaseDatabase.split(path);
        return new DataSnapshot(keys.isEmpty() ? key : FirebaseDatabase.key(keys), FirebaseDatabase.at(value, keys));
    }

    /** Children in key order: index-like keys by number first, then the others alphabetically. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : FirebaseDatabase.castMap(value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
            children.sort(DataSnapshot::compareKeys);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    children.add(new DataSnapshot(String.valueOf(i), list.get(i)));
                }
            }
        }
        return children;
    }

    /** A copy of the value: Map, List, Long, Double, String or Boolean; null if there is none. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(convert(value, type));
    }

    private static int compareKeys(DataSnapshot a, DataSnapshot b) {
        int i = FirebaseDatabase.index(a.key);
        int j = FirebaseDatabase.index(b.key);
        if (i >= 0 && j >= 0) {
            return Integer.compare(i, j);
        }
        if (i >= 0 || j >= 0) {
            return i >= 0 ? -1 : 1;
        }
        return a.key.compareTo(b.key);
    }

    /** A plain value as the given type; numbers become int, long, double, ... or String as asked. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == String.class && !(value instanceof Map || value instanceof List)) {
            return String.valueOf(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == short.class || type == Short.class) {
                return number.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            }
        }
        if (value instanceof Boolean && type == boolean.class) {
            return value;
        }
        if (type.isInstance(value)) {
            return FirebaseDatabase.copy(value);
        }
        if (value instanceof Map) {
            return toBean(FirebaseDatabase.castMap(value), type);
        }
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to " + type.getName());
    }

    /** Sets the fields (of any visibility) named like the map's keys; the others keep their initial value. */
    private static Object toBean(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && map.containsKey(field.getName())) {
                        field.setAccessible(true);
                        field.set(bean, convert(map.get(field.getName()), field.getType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + type.getName() + " from " + map, e);
        }
    }
}
