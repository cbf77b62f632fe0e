// Stand-in for com.google.firebase.analytics.FirebaseAnalytics: Firebase is not served in this
// build and its back-end can't be reached, so events and user properties go nowhere. Only the
// members and constants the app (and components.FirebaseAnalyticsHelper) use.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setUserProperty(String name, String value) {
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
