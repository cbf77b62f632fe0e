// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: Firebase is not served in
// this build and its back-end can't be reached. A plain Service whose callbacks do nothing by
// default; the app overrides them, and a test calls them to deliver a message or a new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
