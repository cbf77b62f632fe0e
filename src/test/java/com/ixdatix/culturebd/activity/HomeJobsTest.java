/*
 * Checks the start-up jobs of the home screen: the showcase WebView fed with server blocks, a
 * start message that shows only once, the refresh of menus, profile and lists for a saved session,
 * and the navigation drawer. Each test launches MainActivity as the launcher would, then either
 * runs the main looper or waits on a condition. Results are read through Robolectric shadows: the
 * next started intent, the latest dialog or toast, and shared preferences.
 */
package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.StartMsgManager;
import com.ixdatix.culturebd.dialogs.StartMsgDialog;
import com.ixdatix.culturebd.models.db.DB_My_Collection_Item;
import com.ixdatix.culturebd.models.db.DB_My_Read_Item;
import com.ixdatix.culturebd.models.db.DB_My_Wishlist_Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends JobTestBase {

    /**
     * The launcher intent carries no URI and no paramOpenAction extra, so no route is taken and
     * the home screen stays.
     */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Runs the main looper without moving its clock (the start mask's 4 s timeout stays ahead) until the condition holds. */
    static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so a condition that already holds returns
        // without running the looper. idle() runs only tasks already due. The wall-clock deadline
        // of 20000 ms, with 20 ms sleeps between checks, makes the test fail with the awaited
        // thing's name instead of hanging.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
     * activity started after the previous one.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** J1: the showcase page gets the blocks of GET /showcase/home, and a link in it opens its screen. */
    @Test
    public void showcaseShowsServerBlocksAndOpensLinks() {
        MainActivity main = launch();
        final WebView web = main.findViewById(R.id.showcase_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page-finished callback is fired by hand with the showcase's own URL, since the
        // shadow WebView loads nothing. That callback is what triggers the data push.
        client.onPageFinished(web, "file:///android_asset/showcase/showcase.html");
        // The server blocks reach the page as a javascript:loaddata( call, and one of them must
        // contain "Nouveaut".
        waitUntil("the showcase data", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:loaddata("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("Nouveaut"));
        waitUntil("the page shown", () -> web.getVisibility() == View.VISIBLE);

        // A showcase link known to the router is intercepted (true). Through the "/serie-N"
        // clean-up, it opens SerieActivity with composed "1".
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/showcase/serie-1"));
        assertEquals("1", next(main, SerieActivity.class).getStringExtra("composed"));
        // An unmatched showcase link is not intercepted. It shows a "not match" toast with the
        // full URL and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/showcase/auteur/7"));
        assertEquals("not match : file:///android_asset/showcase/auteur/7", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** J2: the current message of GET /startmsg/get is shown and opens its link; the expired one never shows, nor the shown one at the next start. */
    @Test
    public void startMessageShownOnceAndOpensItsLink() throws Exception {
        MainActivity main = launch();
        // Waits by running the looper, so the message can appear while the start mask is still up.
        idleUntil("the start message", () -> ShadowDialog.getLatestDialog() instanceof StartMsgDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bienvenue ! Testez vos connaissances avec nos quiz.", ((TextView) dialog.findViewById(R.id.startMsg_txt)).getText().toString());
        // Tapping the message opens its link, the quiz list with query "list".
        dialog.findViewById(R.id.startMsg_msgLayout).performClick();
        assertEquals("list", next(main, SearchQuizActivity.class).getStringExtra("query"));
        // Idling lets the dismissal run. The latest dialog is still the same one, so tapping built
        // no new dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Dropping the singleton forces StartMsgManager to be built again, so only the stored
        // preferences can keep the already shown message from appearing.
        setStatic(StartMsgManager.class, "_sharedInstance", null); // a new process, same preferences
        MainActivity again = launch();
        // The mask is removed from the hierarchy once start-up ends. Only after that does the
        // unchanged latest dialog prove that no message was shown.
        idleUntil("the start mask removed", () -> again.findViewById(R.id.main_startingMask) == null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** J3 (and the avatar of J4): a logged-in start refreshes the menus, the profile and the three lists. */
    @Test
    @SuppressWarnings("unchecked")
    public void launchRefreshesMenusProfileAndLists() throws Exception {
        // The server's session map is reached by reflection so that the token saved below is
        // accepted as an earlier login of user 1.
        Field sessions = StubServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        ((Map<String, Integer>) sessions.get(server)).put("tok-demo", 1); // demo logged in earlier
        Context app = RuntimeEnvironment.getApplication();
        // The saved user JSON is written with commit(), so it is on disk before launch reads it.
        app.getSharedPreferences("uks", Context.MODE_PRIVATE).edit().putString("kUsrmo", "{\"id\":\"1\",\"token\":\"tok-demo\"}").commit();

        MainActivity main = launch();
        TextView pseudo = main.findViewById(R.id.menu_pseudo);
        // The read list, holding one item, is the sign the sync has finished. The collection and
        // wishlist are counted after it: 3 and 2.
        waitUntil("the lists synced", () -> DB_My_Read_Item.count(DB_My_Read_Item.class) == 1);
        assertEquals("demo", pseudo.getText().toString());
        assertEquals(3, DB_My_Collection_Item.count(DB_My_Collection_Item.class));
        assertEquals(2, DB_My_Wishlist_Item.count(DB_My_Wishlist_Item.class));
        // The refreshed menus are kept in preferences under brmen, salplace and countries. Each
        // must contain one of the server's entries.
        Map<String, ?> prefs = app.getSharedPreferences("uks", Context.MODE_PRIVATE).getAll();
        assertTrue(String.valueOf(prefs.get("brmen")).contains("Jeux-concours"));
        assertTrue(String.valueOf(prefs.get("salplace")).contains("Occasion"));
        assertTrue(String.valueOf(prefs.get("countries")).contains("Luxembourg"));

        // With a logged-in user, tapping the avatar opens the account screen.
        main.findViewById(R.id.menu_avatar).performClick();
        next(main, AccountActivity.class);
    }

    /** J4: the drawer lists the server's items and opens their routes; logged out, the list buttons ask to log in. */
    @Test
    public void drawerOpensServerItemsAndAsksToLogIn() throws Exception {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the menu is on screen at once.
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView items = main.findViewById(R.id.menu_recycleView);
        // Only the server's menu has a "Quiz" item, so its text shows the refresh has arrived.
        waitUntil("the server menu", () -> shownTexts(items).contains("Quiz"));
        View quiz = null;
        for (int i = 0; i < items.getChildCount(); i++)
            if (shownTexts(items.getChildAt(i)).contains("Quiz")) quiz = items.getChildAt(i);
        quiz.performClick();
        // The Quiz item follows the route /search/quiz/query/list, which reaches the screen as
        // request-path.
        assertEquals("/search/quiz/query/list", next(main, SearchQuizActivity.class).getStringExtra("request-path"));
        waitUntil("the drawer closed", () -> { // the host draws frames: each one moves the drawer on
            // computeScroll advances the drawer's closing scroll one step per poll.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });

        // Logged out, the wishlist button shows an alert with error_notlogged instead of opening
        // the list.
        main.findViewById(R.id.menu_buttonMywishlist).performClick();
        AlertDialog notLogged = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.error_notlogged), shadowOf(notLogged).getMessage().toString());
        // The positive button opens ConnectionActivity after the looper runs. AccountRedirect must
        // be false, and the default of true makes a missing extra fail.
        notLogged.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next(main, ConnectionActivity.class).getBooleanExtra("AccountRedirect", true));

        main.findViewById(R.id.menu_button_loggin).performClick();
        // The menu's login button sets AccountRedirect to true; the default of false makes a
        // missing extra fail.
        assertTrue(next(main, ConnectionActivity.class).getBooleanExtra("AccountRedirect", false));
    }
}
