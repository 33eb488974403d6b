/*
 * Stand-in for the Firebase Realtime Database query: the library is not served here, so this small
 * working replacement reads the in-memory tree of FirebaseDatabase. Children are always in key
 * order.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable view of the children at a path: optionally only keys up to endAt, then only the
 * last limitToLast of them.
 */
public class Query {

    final FirebaseDatabase database;

    final List<String> path;

    private final boolean orderByKey;

    private final int limit;

    private final boolean hasEnd;

    private final String end;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, false, 0, false, null);
    }

    private Query(FirebaseDatabase database, List<String> path, boolean orderByKey, int limit,
                  boolean hasEnd, String end) {
        this.database = database;
        this.path = path;
        this.orderByKey = orderByKey;
        this.limit = limit;
        this.hasEnd = hasEnd;
        this.end = end;
        if (orderByKey && hasEnd && end == null) {
            throw new IllegalArgumentException("You must use startAt(String value), endAt(String value) or "
                    + "equalTo(String value) in combination with orderByKey(). Other type of values or "
                    + "using the version with 2 parameters is not supported");
        }
    }

    public Query orderByKey() {
        return new Query(database, path, true, limit, hasEnd, end);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(database, path, orderByKey, limit, hasEnd, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderByKey, limit, true, value);
    }

    /** Replays the children in the window as onChildAdded, then reports live changes. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    /** Stops reporting to the listener. */
    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(listener);
    }

    /** Delivers the current window once, as one snapshot of this location. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addSingleValueListener(this, listener);
    }

    /** The children of node inside this query's window, in key order. */
    LinkedHashMap<String, Object> window(Object node) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        if (!(node instanceof Map)) return result;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) node;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (!hasEnd || end == null || FirebaseDatabase.KEY_ORDER.compare(e.getKey(), end) <= 0) {
                children.add(e);
            }
        }
        int from = limit > 0 ? Math.max(0, children.size() - limit) : 0;
        for (Map.Entry<String, Object> e : children.subList(from, children.size())) {
            result.put(e.getKey(), e.getValue());
        }
        return result;
    }
}
