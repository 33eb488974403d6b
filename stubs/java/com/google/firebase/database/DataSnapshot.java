/*
 * Stand-in for the Firebase Realtime Database snapshot: the library is not served here, so this
 * small working replacement wraps an immutable node of the in-memory tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The value of one location at one moment: a Map of children (key order), String, Long, Double,
 * Boolean, or null when nothing is there.
 */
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

    /** A copy of the raw value: Map (children in key order), String, Long, Double or Boolean. */
    public Object getValue() {
        return ValueMapper.copy(value);
    }

    /**
     * The value converted to the class: a leaf to String/Long/Integer/Double/Boolean, a map to a
     * bean (see ValueMapper). Throws DatabaseException when the types do not fit.
     */
    public <T> T getValue(Class<T> valueType) {
        @SuppressWarnings("unchecked")
        T result = (T) ValueMapper.convert(value, valueType);
        return result;
    }

    /** The snapshot of a relative path below this one (it may not exist). */
    public DataSnapshot child(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        String childKey = segments.isEmpty() ? key : segments.get(segments.size() - 1);
        return new DataSnapshot(childKey, FirebaseDatabase.nodeAt(value, segments));
    }

    /** The direct children in key order; none for a leaf. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
