/*
 * Stand-in for the Firebase Realtime Database entry point: the library and its servers are not
 * served here, so this small working replacement keeps one in-memory tree per JVM and delivers
 * listener events on the Android main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree is made of TreeMaps (children, ordered by key) and String, Long, Double and Boolean
 * leaves. A published node is never changed: a write copies the maps along its path, so a
 * snapshot can keep a node without copying it, and an unchanged subtree keeps its identity.
 */
public class FirebaseDatabase {

    /**
     * Firebase key order: keys that read as 32-bit integers come first, by value; then the other
     * keys as strings.
     */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    final Object lock = new Object();

    /** Root node, null when the database is empty. */
    private Object root;

    private final List<Registration> registrations = new ArrayList<>();

    /** Listener calls waiting to run on the main thread, in the order the changes happened. */
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();

    private Handler mainHandler;

    private long lastPushId;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** A unique key that sorts in creation order: 16 digits of time in ms × 1000 plus a counter. */
    String nextPushKey() {
        synchronized (lock) {
            lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
            return String.format("-%016d", lastPushId);
        }
    }

    /**
     * Writes the values (null removes) at the paths at once, then queues the child events of every
     * listener whose window changed and delivers them.
     */
    void write(Map<List<String>, Object> writes) {
        long now = System.currentTimeMillis();
        synchronized (lock) {
            Object before = root;
            Object after = root;
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                after = put(after, w.getKey(), 0, normalize(w.getValue(), now));
            }
            root = after;
            for (Registration r : registrations) {
                queueChanges(r, nodeAt(before, r.query.path), nodeAt(after, r.query.path));
            }
        }
        deliver(true);
    }

    void addChildListener(Query query, ChildEventListener listener) {
        synchronized (lock) {
            Registration r = new Registration(query, listener);
            registrations.add(r);
            queueChanges(r, null, nodeAt(root, query.path));
        }
        deliver(false);
    }

    void removeChildListener(ChildEventListener listener) {
        synchronized (lock) {
            registrations.removeIf(r -> r.listener == listener);
        }
    }

    void addSingleValueListener(Query query, ValueEventListener listener) {
        synchronized (lock) {
            Object node = nodeAt(root, query.path);
            Object value = node;
            if (node instanceof Map) {
                TreeMap<String, Object> window = new TreeMap<>(KEY_ORDER);
                window.putAll(query.window(node));
                value = window.isEmpty() ? null : window;
            }
            String key = query.path.isEmpty() ? null : query.path.get(query.path.size() - 1);
            DataSnapshot snapshot = new DataSnapshot(key, value);
            pending.add(() -> listener.onDataChange(snapshot));
        }
        deliver(false);
    }

    /** Queues removed, added and changed events for the difference of a listener's windows. */
    private void queueChanges(Registration r, Object before, Object after) {
        if (before == after) return;
        LinkedHashMap<String, Object> oldWindow = r.query.window(before);
        LinkedHashMap<String, Object> newWindow = r.query.window(after);
        ChildEventListener l = r.listener;
        for (Map.Entry<String, Object> e : oldWindow.entrySet()) {
            if (!newWindow.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                pending.add(() -> l.onChildRemoved(s));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : newWindow.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            String prev = previous;
            if (!oldWindow.containsKey(e.getKey())) {
                pending.add(() -> l.onChildAdded(s, prev));
            } else if (!Objects.equals(oldWindow.get(e.getKey()), e.getValue())) {
                pending.add(() -> l.onChildChanged(s, prev));
            }
            previous = e.getKey();
        }
    }

    /**
     * Runs the queued calls at once when allowed and on the main thread, otherwise posts them to
     * the main looper.
     */
    private void deliver(boolean mayRunNow) {
        Looper main = Looper.getMainLooper();
        if (mayRunNow && Looper.myLooper() == main) {
            runPending();
            return;
        }
        Handler handler;
        synchronized (lock) {
            if (mainHandler == null || mainHandler.getLooper() != main) mainHandler = new Handler(main);
            handler = mainHandler;
        }
        handler.post(this::runPending);
    }

    private void runPending() {
        while (true) {
            Runnable next;
            synchronized (lock) {
                next = pending.poll();
            }
            if (next == null) return;
            next.run();
        }
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with value at path; maps left empty disappear (null). */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> old = (Map<String, Object>) node;
            children.putAll(old);
        }
        String key = path.get(index);
        Object child = put(children.get(key), path, index + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Turns a written value into the stored form: integral numbers become Long, maps TreeMaps. */
    private static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) children.put(String.valueOf(e.getKey()), child);
            }
            return children.isEmpty() ? null : children;
        }
        throw new DatabaseException("Cannot store a value of type " + value.getClass().getName());
    }

    private static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    private static final class Registration {
        final Query query;
        final ChildEventListener listener;

        Registration(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
