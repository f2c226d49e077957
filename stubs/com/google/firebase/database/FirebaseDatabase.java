// Stand-in for Firebase Realtime Database.
package com.google.firebase.database;

public class FirebaseDatabase {
    /**
     * Creates a new object on each call, where Firebase returns one shared instance.
     */
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
