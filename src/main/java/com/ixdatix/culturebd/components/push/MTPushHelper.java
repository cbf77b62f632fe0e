/*
 * Starts push registration from an activity and sends device tokens to the backend.
 * registerIfNeeded checks Google Play services first, then starts RegistrationIntentService, which
 * fetches the token and comes back through register. MTFirebaseMessagingService.onNewToken also
 * calls register directly. refreshRegister re-sends a token already saved in the default
 * preferences.
 */
package com.ixdatix.culturebd.components.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/** Une instance semi-singleton qui gère le lancement du service */
public class MTPushHelper {
    public static final String REGISTRATION_COMPLETE = "MTPUSH_registrationComplete";
    /**
     * Preference key set to true by RegistrationIntentService once the token is handed to
     * register, and to false when fetching it fails.
     */
    public static final String SENT_TOKEN_TO_SERVER = "MTPUSH_sentTokenToServer";
    /**
     * Preference key for the last fetched token, written into the default preferences and read
     * back by refreshRegister.
     */
    public static final String PREFKEY_TOKEN = "GCM_TOKEN";

    private static MTPushHelper _sharedInstance = null;
    public static MTPushHelper sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new MTPushHelper();
        }
        return _sharedInstance;
    }

    private static String TAG = "MTPushHelper";
    /**
     * Request code given to the error dialog; the activity gets the dialog's result in
     * onActivityResult with this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public void registerIfNeeded(Activity context) {
        if (checkPlayServices(context)) {
            Log.i("push", "MTPushHelper : play service checked, go registration intent");
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(context, RegistrationIntentService.class);
            // On Android 8 and later startService throws IllegalStateException when background
            // starts are not allowed; it is only printed, so no token is fetched on this call.
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Activity context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // A user-resolvable error shows the dialog and keeps the activity open; any other error
        // finishes it. Both cases return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                context.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * A private file named after this class, separate from the default preferences that hold the
     * token and the sent flag.
     */
    public static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(MTPushHelper.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /** envoi une requête pour enregistre le token */
    public static void register(Context context, String token) {
        // The outcome is only logged; nothing is retried and no preference changes here.
        WSManager.sharedInstance().registerDeviceWithToken(context, token, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "push register failed");
            }

            @Override
            public void onError(Call call, Response response) {
                WSManager.getResponseJson(response);
                Log.e(TAG, "push register error");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                WSManager.getResponseString(response);
                Log.e(TAG, "push register succes");
            }
        });
    }

    /** Renvoi au serveur si le token est déja enregistré */
    public static void refreshRegister(Context context) {
        // Same default store RegistrationIntentService writes to; with no saved key the result is
        // null and nothing is sent.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String token = pref. getString(MTPushHelper.PREFKEY_TOKEN, null);
        if (token != null) {
            register(context, token);
        }
    }
}
