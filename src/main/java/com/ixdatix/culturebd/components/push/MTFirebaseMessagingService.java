package com.ixdatix.culturebd.components.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.MainActivity;

import java.util.Map;

/** Gère la réception des push */
public class MTFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Notifications are built only from the data payload; its "message" and "url" keys may be
     * absent, and then both values passed on are null.
     */
    private static final String TAG = "MTFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This method is called after a message has been received from FCM.

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> datas= remoteMessage.getData();
            sendNotification(datas.get("message"), datas.get("url"));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
        }
    }

    @Override
    public void onNewToken(String token) {
        // This method is called after a new token has been received from FCM.

        // Now that we have a new token, we send it to our servers.
        sendRegistrationToServer(token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
        MTPushHelper.register(getApplicationContext(), token);
    }

    // Erstellt eine Notification und zeigt diese an.
    private void sendNotification(String message, String url) {
        // Same message and url give the same id, so a repeated push replaces the shown
        // notification instead of stacking. Null parts concatenate as "null", e.g. message "Hi",
        // url null gives "Hi_url_null".hashCode().
        int notification_id=(message + "_url_" + url).hashCode();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("paramOpenAction", url);
        // If MainActivity is already on top it receives the url through onNewIntent instead of a
        // new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code equals the notification id so each distinct notification keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of a matching one, and
        // FLAG_IMMUTABLE is required from targetSdk 31 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("ZOO")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Oreo on; creating an existing channel id again leaves it
            // unchanged, so calling this on every push is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "bdBuzz global",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Shown under the hashed id, so a new push with the same message and url replaces the
        // existing notification.
        notificationManager.notify(notification_id, notificationBuilder.build());
    }
}
