// Stand-in for Firebase Realtime Database (not served): a path in a tree in memory.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    static Map<String, Object> values = new HashMap<>();
    static Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    final String path;

    DatabaseReference(String path) {
        this.path = path;
        listeners.putIfAbsent(path, new ArrayList<>());
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    public void setValue(Object value) {
        values.put(path, value);
        for (ValueEventListener listener : listeners.get(path))
            addListenerForSingleValueEvent(listener);
    }

    public void addValueEventListener(ValueEventListener listener) {
        listeners.get(path).add(listener);
        addListenerForSingleValueEvent(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot();
        snapshot.value = values.get(path);
        listener.onDataChange(snapshot);
    }
}
