// Stand-in for com.google.firebase.messaging.RemoteMessage: Firebase is not served in this build
// and its back-end can't be reached, so no message arrives by itself; a test builds one with the
// public constructors and hands it to the service's onMessageReceived.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    /** The data payload; empty, never null, when there is none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
