// Stand-in for Firebase Instance ID: one token per process.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    static String token = java.util.UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public String getToken() {
        return token;
    }
}
