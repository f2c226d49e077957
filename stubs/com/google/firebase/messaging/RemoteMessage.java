// Stand-in for Firebase Cloud Messaging.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    Map<String, String> data = new HashMap<>();

    public Map<String, String> getData() {
        return data;
    }
}
