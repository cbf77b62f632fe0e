package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.MyItemActivity;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.FlutterHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.MyCollectionItem;
import com.ixdatix.culturebd.models.db.DB_Mt_Serie;
import com.ixdatix.culturebd.models.db.DB_My_Collection_Item;
import com.ixdatix.culturebd.models.db.DB_My_Read_Item;
import com.ixdatix.culturebd.models.db.DB_My_Wishlist_Item;
import com.ixdatix.culturebd.models.db.DB_Serie;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.MethodCall;
import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyListsJobsTest extends JobTestBase {

    /** Opens the app on a link of the front site (or plainly for ""), as the system would. */
    public static MainActivity open(String path) {
        Intent intent = path.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("https://frontsite.example" + path));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Logs the demo account in on the login screen that {@code from} asked for, and waits for the sync that follows. */
    public static ConnectionActivity logIn(Activity from) {
        ConnectionActivity co = startNext(from, ConnectionActivity.class);
        ((EditText) co.findViewById(R.id.connection_input_email)).setText("demo@example.com");
        ((EditText) co.findViewById(R.id.connection_input_password)).setText("demo1234");
        co.findViewById(R.id.connection_action_send).performClick();
        waitUntil("the login and its sync", () -> co.isFinishing() && !UserManager.updating);
        return co;
    }

    /** From a fresh start: the drawer's login button, the login, and the collection screen it leads to. */
    public static MyCollectionActivity startLoggedIn(MainActivity main) {
        header(main).findViewById(R.id.menu_button_loggin).performClick();
        return startNext(logIn(main), MyCollectionActivity.class);
    }

    static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** Taps a list button in the drawer of the home screen and starts the screen it asks for. */
    static <T extends Activity> T drawer(MainActivity main, int button, Class<T> expected) {
        header(main).findViewById(button).performClick();
        return startNext(main, expected);
    }

    /** The first text of each row a list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(shownTexts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static void filterRate(Activity screen, int operator, int value) {
        ((Spinner) screen.findViewById(R.id.myItemFilter_rateFilterOperator)).setSelection(operator);
        ((Spinner) screen.findViewById(R.id.myItemFilter_rateFilterValue)).setSelection(value);
        screen.findViewById(R.id.myItemFilter_applyFilter).performClick();
    }

    /** Sends a list call of the app's web-service client (as another device of the user would) and waits for its reply. */
    public static void serverSide(java.util.function.Consumer<WSCallback> call) {
        AtomicBoolean done = new AtomicBoolean();
        call.accept(new WSCallback() {
            public void onFailure(Call c, IOException e) { done.set(true); }
            public void onError(Call c, Response r) { done.set(true); }
            public void onSuccess(Call c, Response r) { r.close(); done.set(true); }
        });
        waitUntil("the server's reply", done::get);
    }

    static boolean hasBook(long bookId) {
        return DB_My_Collection_Item.count(DB_My_Collection_Item.class, "BOOKID = ?", new String[]{"" + bookId}) > 0;
    }

    /** J19: /ma-collection sends a logged-out user to log in; then the drawer opens the synced collection by serie or album, filtered, and a row opens its sheet or serie. */
    @Test
    public void collectionBrowsedBySerieAndAlbumFilteredAndOpened() {
        MainActivity main = open("/ma-collection");
        MyCollectionActivity guard = startNext(main, MyCollectionActivity.class);
        assertTrue(guard.isFinishing());
        ConnectionActivity co = logIn(guard);
        assertFalse(co.getIntent().getBooleanExtra("AccountRedirect", true));

        MyCollectionActivity coll = drawer(main, R.id.menu_buttonMycollection, MyCollectionActivity.class);
        ListView list = coll.findViewById(R.id.myCollection_listview);
        assertEquals(Arrays.asList("Inspecteur Lamotte", "Les Corsaires d'Azur"), rows(list));
        row(list, 1).performClick();
        Intent serie = shadowOf(coll).getNextStartedActivity();
        assertEquals(SerieActivity.class.getName(), serie.getComponent().getClassName());
        assertEquals(DB_Mt_Serie.find("1", 1).getId().longValue(), serie.getLongExtra("db_id", -1));

        // descending: the fast-scroll letters follow the rows
        ((Spinner) coll.findViewById(R.id.myItemFilter_spinner2)).setSelection(1);
        coll.findViewById(R.id.myItemFilter_applyFilter).performClick();
        assertEquals(Arrays.asList("Les Corsaires d'Azur", "Inspecteur Lamotte"), rows(list));
        SectionIndexer sections = (SectionIndexer) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("L", sections.getSections()[sections.getSectionForPosition(0)]);

        ((Spinner) coll.findViewById(R.id.myItemFilter_spinner2)).setSelection(0);
        coll.findViewById(R.id.myItemFilter_selectorBut1).performClick();
        assertEquals(Arrays.asList("Le Mystère du canal", "L'Île aux brumes", "Le Trésor englouti"), rows(list));
        filterRate(coll, 3, 5);
        assertEquals(View.VISIBLE, coll.findViewById(R.id.myCollection_nobook).getVisibility());
        assertEquals(coll.getString(R.string.myCollection_nobook), ((TextView) coll.findViewById(R.id.myCollection_nobook)).getText().toString());
        filterRate(coll, 1, 4);
        assertEquals(Collections.singletonList("L'Île aux brumes"), rows(list));
        filterRate(coll, 0, 0);
        ((ViewGroup) row(list, 1).findViewById(R.id.bookCell_tagContainer)).getChildAt(0).performClick();
        assertEquals(Collections.singletonList("L'Île aux brumes"), rows(list));
        row(list, 0).performClick();
        Intent book = shadowOf(coll).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals((long) MyCollectionItem.findIdsWithBookId("11").get(0), book.getLongExtra("db_item_id", -1));
        assertEquals(SubActivity.OPENED_FROM_COLLEC, book.getIntExtra("openedFrom", -1));

        // the read list, from the drawer: its album also in the collection opens as a collection item
        MyReadActivity read = drawer(main, R.id.menu_buttonMyreadlist, MyReadActivity.class);
        ListView readList = read.findViewById(R.id.myCollection_listview);
        assertEquals(Collections.singletonList("L'Île aux brumes"), rows(readList));
        row(readList, 0).performClick();
        assertEquals(SubActivity.OPENED_FROM_COLLEC, shadowOf(read).getNextStartedActivity().getIntExtra("openedFrom", -1));
    }

    /** J20: login syncs the three lists; the refresh button (profile, then the lists) brings changes made elsewhere page by page, tombstones included. */
    @Test
    public void refreshSyncsPagesAndTombstones() {
        MainActivity main = open("");
        MyCollectionActivity coll = startLoggedIn(main);
        assertEquals(3, DB_My_Collection_Item.count(DB_My_Collection_Item.class));
        assertEquals(2, DB_My_Wishlist_Item.count(DB_My_Wishlist_Item.class));
        assertEquals(1, DB_My_Read_Item.count(DB_My_Read_Item.class));
        assertEquals("Alice", UserManager.sharedInstance().getUser(coll).firstname);

        long item12 = MyCollectionItem.findIdsWithBookId("12").get(0);
        serverSide(cb -> WSManager.sharedInstance().removeFromCollection(coll, "" + item12, cb));
        serverSide(cb -> WSManager.sharedInstance().addToCollection(coll, Collections.nCopies(200, "41"), cb));

        coll.findViewById(R.id.myItem_refresh).performClick();
        View banner = coll.findViewById(R.id.myCollection_updatingLayout);
        TextView label = coll.findViewById(R.id.myCollection_updatingText);
        List<String> seen = new ArrayList<>();
        waitUntil("the refresh", () -> {
            if (banner.getVisibility() == View.VISIBLE) seen.add(label.getText().toString());
            return !UserManager.updating;
        });
        assertTrue(seen.get(0).startsWith("Synchronisation"));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(202, DB_My_Collection_Item.count(DB_My_Collection_Item.class));
        assertFalse(hasBook(12));
        assertEquals(0, UserManager.sharedInstance().getCollectionLastPage(coll));
        ListView list = coll.findViewById(R.id.myCollection_listview);
        assertEquals(Arrays.asList("Inspecteur Lamotte", "Le Jardin de Margot", "Les Corsaires d'Azur"), rows(list));
    }

    /** J20 rule: a sync stopped after its first page kept page 1; the resume button asks from that page on. */
    @Test
    public void interruptedSyncResumesFromKeptPage() {
        MainActivity main = open("");
        MyCollectionActivity coll = startLoggedIn(main);
        serverSide(cb -> WSManager.sharedInstance().addToCollection(coll, Collections.nCopies(201, "41"), cb));
        UserManager.sharedInstance().setCollectionLastPage(coll, 1);

        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(coll);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        startNext(coll, MyCollectionActivity.class);
        waitUntil("the resumed sync", () -> !UserManager.updating);
        // page 0 (200 copies) is taken as done; page 1 brings the last copy only
        assertEquals(4, DB_My_Collection_Item.count(DB_My_Collection_Item.class));
        assertEquals(0, UserManager.sharedInstance().getCollectionLastPage(coll));
    }

    /** J21: the wishlist's share button asks for a link and shows it to copy or send. */
    @Test
    public void wishlistShareLinkCopiedAndSent() {
        MainActivity main = open("");
        startLoggedIn(main);
        MyWishlistActivity wish = drawer(main, R.id.menu_buttonMywishlist, MyWishlistActivity.class);
        wish.findViewById(R.id.myItem_share).performClick();
        waitUntil("the share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_wishlistLink_linkHolder) != null);
        Dialog share = ShadowDialog.getLatestDialog();
        String link = ((TextView) share.findViewById(R.id.share_wishlistLink_linkHolder)).getText().toString();
        assertTrue(link, link.startsWith("https://") && link.contains("/wishlist-de?t="));

        share.findViewById(R.id.share_wishlistLink_copyButton).performClick();
        ClipboardManager clip = (ClipboardManager) wish.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Lien copié dans le presse-papier", ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.share_wishlistLink_shareButton).performClick();
        Intent chooser = shadowOf(wish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    /** J22: a shared wishlist link opens the Flutter page, which gets openPage_wishlistOf with the token. */
    @Test
    public void friendWishlistLinkOpensFlutterPage() {
        // a query part without "=" is skipped
        startNext(open("/wishlist-de?t"), ZooFlutterActivity.class);
        MainActivity main = open("/wishlist-de?t=tok42");
        startNext(main, ZooFlutterActivity.class);
        waitUntil("the page call", () -> {
            for (MethodCall c : FlutterHelper.sharedInstance().flutterEngine.getDartExecutor().sent) {
                if (c.method.equals("openPage_wishlistOf")) return "tok42".equals(c.arguments);
            }
            return false;
        });
    }

    /** J19: a closed list screen no longer hears the sync's notifications, and its lists' cursors are closed. */
    @Test
    public void closedScreensLetGo() throws Exception {
        MainActivity main = open("");
        startLoggedIn(main);
        int listening = MTNotificationCenter.sharedInstance().sendNotification(4);
        List<ActivityController<? extends Activity>> screens = Arrays.asList(Robolectric.buildActivity(MyCollectionActivity.class).setup(),
                Robolectric.buildActivity(MyWishlistActivity.class).setup(), Robolectric.buildActivity(MyReadActivity.class).setup());
        assertEquals(listening + 3, MTNotificationCenter.sharedInstance().sendNotification(4));
        // the collection's tag chooser closes the cursor of each list it replaces, and its last one when dismissed
        screens.get(0).get().findViewById(R.id.tagsLayout).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView tags = chooser.findViewById(R.id.listview);
        waitUntil("the tags", () -> tags.getAdapter() != null);
        Cursor first = ((CursorAdapter) tags.getAdapter()).getCursor();
        ((EditText) chooser.findViewById(R.id.filter_edittext)).setText("fav");
        waitUntil("the filtered tags", () -> ((CursorAdapter) tags.getAdapter()).getCursor() != first);
        assertTrue(first.isClosed());
        Cursor last = ((CursorAdapter) tags.getAdapter()).getCursor();
        chooser.dismiss();
        assertTrue(last.isClosed());
        // J25: as does a search in the list when the system destroys it
        settle(200);
        Activity coll = screens.get(0).get();
        ((SearchView) ((Toolbar) coll.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("Île", true);
        ActivityController<SearchActivity> found = Robolectric.buildActivity(SearchActivity.class, shadowOf(coll).getNextStartedActivity()).setup();
        Field results = SearchActivity.class.getDeclaredField("cursor");
        results.setAccessible(true);
        Cursor shown = (Cursor) results.get(found.get());
        found.pause().stop().destroy();
        assertTrue(shown.isClosed());
        Field cursor = MyItemActivity.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        for (ActivityController<? extends Activity> screen : screens) {
            Cursor c = (Cursor) cursor.get(screen.get());
            screen.pause().stop().destroy();
            assertTrue(c.isClosed());
        }
        assertEquals(listening, MTNotificationCenter.sharedInstance().sendNotification(4));

        // J17: nor does a closed serie page hear the album and serie updates
        ActivityController<SerieActivity> serie = Robolectric.buildActivity(SerieActivity.class,
                PCRouter.sharedInstance().matchRoute("/serie/1-les-corsaires-d-azur").getIntent(main)).setup();
        int updates = MTNotificationCenter.sharedInstance().sendNotification(8);
        serie.pause().stop().destroy();
        assertEquals(updates - 1, MTNotificationCenter.sharedInstance().sendNotification(8));
    }

    /** J25: the search field of a list screen searches that list by title and by serie name (after a reset of the local tables). */
    @Test
    public void listSearchFindsByTitleAndSerie() {
        MainActivity main = open("");
        startLoggedIn(main);
        // a copy of the tables from an old version: the app clears them at its next start and syncs again
        new DB_Serie().save();
        MainActivity again = open("");
        waitUntil("the new sync", () -> DB_My_Wishlist_Item.count(DB_My_Wishlist_Item.class) == 2 && !UserManager.updating);

        MyWishlistActivity wish = drawer(again, R.id.menu_buttonMywishlist, MyWishlistActivity.class);
        assertEquals(Arrays.asList("Les Enfants des étoiles"), search(wish, "Astéria"));
        MyCollectionActivity coll = drawer(again, R.id.menu_buttonMycollection, MyCollectionActivity.class);
        assertEquals(Arrays.asList("L'Île aux brumes", "Le Trésor englouti"), search(coll, "corsaires"));
        assertEquals(Arrays.asList("Le Mystère du canal"), search(coll, "canal"));
    }

    /** Submits a text in the toolbar search of a list screen; the rows of the search screen it opens. */
    static List<String> search(Activity screen, String text) {
        settle(200);
        Toolbar bar = screen.findViewById(R.id.toolbar);
        SearchView view = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        view.setQuery(text, true);
        SearchActivity found = startNext(screen, SearchActivity.class);
        return rows((ListView) found.findViewById(R.id.search_listview));
    }
}
