// Stand-in for the Firebase Realtime Database SDK: an immutable view of one value of the in-memory tree.
package com.google.firebase.database;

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

    /** Map, List, Long, Double, Boolean, String or null. */
    public Object getValue() {
        return value;
    }

    /** Maps the value onto the class like Firebase: plain types convert, POJOs via public fields/setters. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> cls) {
        return (T) Values.fromPlain(value, cls);
    }

    public boolean exists() {
        return value != null;
    }

    /** For a List value the keys are "0", "1", ... */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) children.add(new DataSnapshot(String.valueOf(i), list.get(i)));
            }
        }
        return children;
    }
}
