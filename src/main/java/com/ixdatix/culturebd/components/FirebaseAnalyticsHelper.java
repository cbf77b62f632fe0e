package com.ixdatix.culturebd.components;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Static front of Firebase Analytics. Before init the calls do nothing.
 */
public class FirebaseAnalyticsHelper {

    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Called once by MainActivity.onCreate; a later call keeps the first instance.
     */
    public static void init(Activity activity) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        }
    }

    /**
     * Logs the event when init has run and the name is not empty. A null bundle is sent as an
     * empty one.
     */
    public static void logEventIfSafe(String name, Bundle params) {
        if (firebaseAnalytics == null || Utils.isNullOrEmpty(name)) {
            return;
        }
        firebaseAnalytics.logEvent(name, params != null ? params : new Bundle());
    }

    /**
     * Sets the user property when init has run and the name is not empty. A null or empty value
     * clears the property.
     */
    public static void setUserPropertyIfSafe(String name, String value) {
        if (firebaseAnalytics == null || Utils.isNullOrEmpty(name)) {
            return;
        }
        firebaseAnalytics.setUserProperty(name, Utils.isNullOrEmpty(value) ? null : value);
    }
}
