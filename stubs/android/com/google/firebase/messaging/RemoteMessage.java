// Stand-in for com.google.firebase.messaging.RemoteMessage: Firebase is not served in this build
// and its back-end can't be reached, so no message arrives by itself; a test builds one with its
// data and hands it to the service's onMessageReceived. It carries no notification payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Always null: the stand-in's messages have no notification payload. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
