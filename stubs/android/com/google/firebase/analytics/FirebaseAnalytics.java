// Stand-in for com.google.firebase.analytics.FirebaseAnalytics: Firebase is not served in this
// build and its back-end can't be reached. Events and user properties are kept in memory, in
// order, for tests to read (getInstance(context).events / userProperties); nothing is sent.
// Only the members and constants the app (and components.FirebaseAnalyticsHelper) use.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Every logged event, in order. */
    public final List<LoggedEvent> events = new CopyOnWriteArrayList<>();

    /** The current user properties; a property set to null is removed. */
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Keeps a copy of params, so later changes to the caller's Bundle do not show. */
    public void logEvent(String name, Bundle params) {
        events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static class Event {
        public static final String SEARCH = "search";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String SEARCH_TERM = "search_term";
    }
}
