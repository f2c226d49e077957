// Stand-in for Firebase Realtime Database, in memory.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    /**
     * Static, so all references in the process share one store and one listener table.
     */
    static Map<String, Object> values = new HashMap<>();
    static Map<ValueEventListener, String> listeners = new HashMap<>();
    final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    /**
     * Writes and notifies synchronously on the calling thread, and only listeners on exactly this
     * path; Firebase applies writes asynchronously and also fires value listeners on ancestor
     * paths.
     */
    public void setValue(Object value) {
        values.put(path, value);
        for (ValueEventListener listener : listeners.keySet())
            if (listeners.get(listener).equals(path))
                addListenerForSingleValueEvent(listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.put(listener, path);
        addListenerForSingleValueEvent(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Answers at once from the map; Firebase delivers the snapshot later, on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot();
        snapshot.value = values.get(path);
        listener.onDataChange(snapshot);
    }
}
