package com.ixdatix.culturebd.components;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Static front of Firebase Analytics. Analytics must never disturb the app: before init, or when
 * Firebase is unavailable, the calls do nothing, and no failure of analytics reaches the caller.
 */
public class FirebaseAnalyticsHelper {

    private static final String TAG = "FirebaseAnalyticsHelper";

    private static volatile FirebaseAnalytics firebaseAnalytics;

    /**
     * Called once by MainActivity.onCreate; a later call keeps the first instance.
     */
    public static void init(Activity activity) {
        if (firebaseAnalytics != null || activity == null) {
            return;
        }
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        } catch (Throwable t) {
            Log.w(TAG, "init failed", t);
            firebaseAnalytics = null;
        }
    }

    /**
     * Logs the event when init has run and the name is not empty. A null bundle is sent as an
     * empty one.
     */
    public static void logEventIfSafe(String name, Bundle params) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null || Utils.isNullOrEmpty(name)) {
            return;
        }
        try {
            analytics.logEvent(name, params != null ? params : new Bundle());
        } catch (Throwable t) {
            Log.w(TAG, "logEvent " + name + " failed", t);
        }
    }

    /**
     * Sets the user property when init has run and the name is not empty. A null or empty value
     * clears the property.
     */
    public static void setUserPropertyIfSafe(String name, String value) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null || Utils.isNullOrEmpty(name)) {
            return;
        }
        try {
            analytics.setUserProperty(name, Utils.isNullOrEmpty(value) ? null : value);
        } catch (Throwable t) {
            Log.w(TAG, "setUserProperty " + name + " failed", t);
        }
    }
}
