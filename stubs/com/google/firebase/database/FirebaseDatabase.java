// Stand-in for Firebase Realtime Database: keeps the whole tree (maps, lists, longs, doubles,
// strings, booleans) in memory and in one JSON file, firebase-database.json, in the folder named by
// the system property "firebase.database.dir" (default: java.io.tmpdir). The file is read on first
// use and rewritten after every change; getInstance() starts over from the file when the property
// names another folder. Listeners are called back on the Android main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each change goes through set: with builds a new tree that copies only the maps along the path (a
 * list met there becomes an index-keyed map, and a map left empty is dropped), save writes it to a
 * temporary file and moves that over the JSON file, and only then is root replaced, so a failed
 * write leaves the tree as it was. Kept listeners whose value at their path differs from before
 * then get a snapshot; single-value listens are delivered once and never kept.
 */
public class FirebaseDatabase {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static FirebaseDatabase instance;

    private final File file;
    /** The tree; a node is never changed once in it (a write copies the maps along its path). */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                root = toPlain(GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Object.class));
            } catch (IOException | JsonParseException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        String dir = System.getProperty("firebase.database.dir", System.getProperty("java.io.tmpdir"));
        File file = new File(dir, "firebase-database.json");
        if (instance == null || !instance.file.equals(file)) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ---- used by DatabaseReference ----

    synchronized void set(List<String> path, Object value) {
        Object before = root;
        Object after = with(root, path, 0, toPlain(value));
        save(after);
        root = after;
        for (Registration registration : registrations) {
            Object now = at(root, registration.path);
            if (!Objects.equals(at(before, registration.path), now)) {
                deliver(registration, now);
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration, at(root, path));
    }

    synchronized void stopListening(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    void runTransaction(List<String> path, Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object value;
        synchronized (this) {
            try {
                // The handler runs exactly once, on the caller's thread and under this object's
                // lock, and a RuntimeException it throws becomes the DatabaseError with committed
                // false; Firebase instead may call doTransaction more than once.
                Transaction.Result result = handler.doTransaction(new MutableData(copy(at(root, path))));
                set(path, result.data.getValue());
                committed = true;
            } catch (RuntimeException e) {
                error = new DatabaseError(String.valueOf(e.getMessage()));
            }
            value = at(root, path);
        }
        DatabaseError finalError = error;
        boolean finalCommitted = committed;
        DataSnapshot snapshot = new DataSnapshot(key(path), value);
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(finalError, finalCommitted, snapshot));
    }

    private void deliver(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(key(registration.path), value);
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!registration.once && !registrations.contains(registration)) {
                    return; // removed before the callback ran
                }
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    private void save(Object tree) {
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            File tmp = new File(dir, file.getName() + ".tmp");
            Files.write(tmp.toPath(), GSON.toJson(tree).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean once;

        Registration(List<String> path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }

    // ---- tree helpers, also used by DataSnapshot and MutableData ----

    /** "/a/b/" -> [a, b] */
    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static String key(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The index a key names in a list, or -1. */
    static int index(String key) {
        return key.matches("0|[1-9][0-9]{0,8}") ? Integer.parseInt(key) : -1;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (node instanceof Map) {
                node = ((Map<?, ?>) node).get(key);
            } else if (node instanceof List && index(key) >= 0 && index(key) < ((List<?>) node).size()) {
                node = ((List<?>) node).get(index(key));
            } else {
                return null;
            }
        }
        return node;
    }

    /** A copy of node with value at path (a list on the way becomes a map keyed by index); empty maps go. */
    private static Object with(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (node instanceof Map) {
            map.putAll(castMap(node));
        } else if (node instanceof List) {
            List<?> list = (List<?>) node;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    map.put(String.valueOf(i), list.get(i));
                }
            }
        }
        String key = path.get(depth);
        Object child = with(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Turns what the app stores into the tree's plain values: Map, List, Long, Double, String, Boolean. */
    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            long whole = ((Number) value).longValue();
            double real = ((Number) value).doubleValue();
            return whole == real ? (Object) whole : (Object) real;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toPlain(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            boolean empty = true;
            for (Object element : (Collection<?>) value) {
                Object child = toPlain(element);
                list.add(child);
                empty &= child == null;
            }
            return empty ? null : list;
        }
        // A bean is read only through its public, non-static, non-transient fields, including
        // inherited public ones; Firebase also reads public getters, which are ignored here.
        Map<String, Object> bean = new LinkedHashMap<>();
        int fields = 0;
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            fields++;
            try {
                field.setAccessible(true);
                bean.put(field.getName(), field.get(value));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot read " + field, e);
            }
        }
        if (fields == 0) {
            throw new IllegalArgumentException("No public fields to store in " + value.getClass().getName());
        }
        return toPlain(bean);
    }

    /** A deep copy of a plain value, for handing out. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : castMap(value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copy(element));
            }
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }
}
