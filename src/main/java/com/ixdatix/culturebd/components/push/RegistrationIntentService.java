/*
 * Fetches the Firebase instance ID token, passes it to MTPushHelper.register, and records the
 * token and a sent flag in the default shared preferences. MTPushHelper.registerIfNeeded starts
 * it. onHandleIntent only attaches a listener and returns at once, so the work runs later, when
 * the task completes.
 */
package com.ixdatix.culturebd.components.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

/** Service qui enregistre le déclenchement des push*/
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Topic names that subscribeTopics subscribes to, one call per entry.
     */
    private static final String[] TOPICS = {"global"};

    /**
     * IntentService needs a name for its worker thread; the tag is used as that name.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        try {
                            // A failed task is turned into an exception so it shares the catch
                            // block, which sets the sent flag to false.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                throw new Exception("task failed");
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            // Log
                            Log.i(TAG, "GCM Registration Token received");

                            sendRegistrationToServer(token);

                            // Saved right after register is called, without waiting for the
                            // server's answer, which only reaches MTPushHelper's callbacks. Each
                            // value uses its own editor and apply, so the writes happen
                            // asynchronously.
                            sharedPreferences.edit().putString(MTPushHelper.PREFKEY_TOKEN, token).apply();
                            sharedPreferences.edit().putBoolean(MTPushHelper.SENT_TOKEN_TO_SERVER, true).apply();
                        } catch (Exception e) {
                            Log.d(TAG, "Failed to complete token refresh", e);
                            sharedPreferences.edit().putBoolean(MTPushHelper.SENT_TOKEN_TO_SERVER, false).apply();
                        }
                    }
                });
    }

    /**
     * Sends the registration token to the app's server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        MTPushHelper.register(this, token);
    }
    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     */
    private void subscribeTopics() {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
