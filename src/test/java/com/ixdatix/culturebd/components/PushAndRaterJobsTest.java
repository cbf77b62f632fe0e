/*
 * Robolectric tests of push registration, push notifications and the app rater. Starting
 * `MainActivity` queues `RegistrationIntentService`, which the test runs by hand; the test then
 * waits for the token in the default preferences and for the test server to record the device
 * under that token. A data message given to the messaging service becomes a notification whose tap
 * intent is delivered back to `MainActivity`, which then opens the serie screen. The rater tests
 * count screen displays on the `AppRaterManager` singleton. They simulate a new process by
 * clearing that singleton and calling `init`, so it reads its `armgp` preferences again.
 */
package com.ixdatix.culturebd.components;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.MainActivity;
import com.ixdatix.culturebd.activity.SerieActivity;
import com.ixdatix.culturebd.activity.TextReaderActivity;
import com.ixdatix.culturebd.components.push.MTFirebaseMessagingService;
import com.ixdatix.culturebd.components.push.MTPushHelper;
import com.ixdatix.culturebd.components.push.RegistrationIntentService;
import com.ixdatix.culturebd.dialogs.AppRaterDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndRaterJobsTest extends JobTestBase {

    /** J37: start registers the push token with POST /user/subscribeEndPoint; a data message becomes a notification whose tap opens its URL. */
    @Test
    public void pushRegistersAndNotificationOpensItsUrl() throws Exception {
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity main = ctl.get();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        waitUntil("the token saved", () -> PreferenceManager.getDefaultSharedPreferences(main).getString(MTPushHelper.PREFKEY_TOKEN, null) != null);
        final String token = PreferenceManager.getDefaultSharedPreferences(main).getString(MTPushHelper.PREFKEY_TOKEN, null);
        // The token is read only once it is saved; the device map is keyed by that token.
        waitUntil("the device recorded", () -> devices().containsKey(token));
        assertTrue(((JSONObject) devices().get(token)).optString("userData").contains("\"a_p\":\"a\""));

        MTFirebaseMessagingService service = Robolectric.buildService(MTFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("message", "Un nouvel album vous attend");
        data.put("url", "https://frontsite.example/serie/1");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // Android 8 and later drop notifications posted to a channel that does not exist, so the
        // channel must be registered.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("ZOO", shadowOf(n).getContentTitle());

        assertTrue("targetSdk 34 refuses a PendingIntent not marked immutable", shadowOf(n.contentIntent).isImmutable());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // `newIntent` hands the tap to the running `MainActivity` through `onNewIntent`, as when
        // the app is already open.
        ctl.newIntent(tap);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SerieActivity.class.getName(), next.getComponent().getClassName());
        // The `composed` extra carries the serie id, 1, taken from the URL's path.
        assertEquals("1", next.getStringExtra("composed"));
    }

    /** J38: past 40 screens the rater dialog shows; "rate" opens the store page and stops it. */
    @Test
    public void raterDialogAfterFortyScreensOpensStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Thirty-nine direct counts do not show the dialog; opening one more screen does, so a
        // screen's display itself reaches the manager.
        for (int i = 0; i < 39; i++) {
            AppRaterManager.sharedInstance().onActivityDisplay(main);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppRaterDialog);
        TextReaderActivity screen = openScreen();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AppRaterDialog && d.isShowing());

        d.findViewById(R.id.apprater_rateButton).performClick();
        assertFalse(d.isShowing());
        // The store page is started from the screen that holds the dialog, not from `main`.
        assertEquals("market://details?id=com.ixdatix.culturebd", shadowOf(screen).getNextStartedActivity().getDataString());
        openScreen();
        // The latest dialog is still the same one, so a rater that has sent the user to the store
        // shows no new dialog.
        assertEquals(d, ShadowDialog.getLatestDialog());
    }

    /** J38 rules: "later" asks again only after 24 hours (next start), "never" stops it for good. */
    @Test
    public void raterLaterWaitsADayAndNeverStops() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Dialog d = showRater(main);
        d.findViewById(R.id.apprater_laterButton).performClick();
        // `waiting_time` is stored in seconds since the epoch; the wait must fall between 86390
        // and 86400 seconds (24 × 3600), which leaves 10 s for the time between the click and this
        // read.
        long wait = main.getSharedPreferences("armgp", Context.MODE_PRIVATE).getLong("waiting_time", 0) - System.currentTimeMillis() / 1000L;
        assertTrue("waits " + wait, wait > 24 * 3600 - 10 && wait <= 24 * 3600);
        assertEquals(d, ShadowDialog.getLatestDialog());   // counted no more in this run

        assertEquals(d, restartAndCount(main));   // the next start within the day
        // Moving the deadline one second into the past makes the next start count as being after
        // the day has passed.
        main.getSharedPreferences("armgp", Context.MODE_PRIVATE).edit().putLong("waiting_time", System.currentTimeMillis() / 1000L - 1).commit();
        Dialog again = restartAndCount(main);
        assertTrue(again != d && again instanceof AppRaterDialog);

        again.findViewById(R.id.apprater_neverButton).performClick();
        // With the deadline cleared, no new dialog shows, so "never" holds without any wait time.
        main.getSharedPreferences("armgp", Context.MODE_PRIVATE).edit().putLong("waiting_time", 0).commit();
        assertEquals(again, restartAndCount(main));
    }

    private static TextReaderActivity openScreen() {
        // An explicit intent with the title and text extras the reader displays.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TextReaderActivity.class)
                .putExtra("title", "Règlement").putExtra("text", "Texte");
        return Robolectric.buildActivity(TextReaderActivity.class, i).setup().get();
    }

    private static Dialog showRater(MainActivity main) {
        // Forty counts show the dialog when no wait or "never" is stored.
        for (int i = 0; i < 40; i++) {
            AppRaterManager.sharedInstance().onActivityDisplay(main);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** A new process: the manager is read again from its preferences, then 40 screens are shown. */
    private Dialog restartAndCount(MainActivity main) throws Exception {
        // Clearing the private singleton field makes `sharedInstance` build a new manager, and
        // `init` loads the saved state, as a new process would.
        setStatic(AppRaterManager.class, "_sharedInstance", null);
        AppRaterManager.sharedInstance().init(main);
        return showRater(main);
    }

    private Map<?, ?> devices() throws Exception {
        // The test server keeps its devices in a private field, which reflection reads.
        Field f = server.getClass().getDeclaredField("devices");
        f.setAccessible(true);
        return (Map<?, ?>) f.get(server);
    }
}
