// Stand-in for Firebase Realtime Database.
package com.google.firebase.database;

public class DataSnapshot {
    Object value;

    public Object getValue() {
        return value;
    }
}
