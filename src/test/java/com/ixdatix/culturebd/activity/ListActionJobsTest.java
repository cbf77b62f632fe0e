/*
 * Exercises the list actions of an album sheet and a serie screen: collection, wishlist, read
 * list, follow, personal details and tags. Most tests first log the demo account in, then open
 * BookActivity or SerieActivity with an intent that PCRouter builds from MainActivity. They press
 * a button and wait until the local models (Book, MyCollectionItem, MyWishlistItem, Tag) and the
 * button's checked image agree. Dialog questions are matched against the visible texts of the
 * latest dialog and answered through its buttons.
 */
package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.FlutterHelper;
import com.ixdatix.culturebd.components.MenuManager;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.TutoManager;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.MyCollectionItem;
import com.ixdatix.culturebd.models.MyWishlistItem;
import com.ixdatix.culturebd.models.Tag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListActionJobsTest extends JobTestBase {

    /**
     * The MainActivity that route intents are built from. It stays null until logIn or sheet
     * creates it, and is then reused for the rest of the test.
     */
    private MainActivity main;

    /** Starts the app and logs the demo account in through /user/auth and UserManager.login, then waits for its lists. */
    private void logIn() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        logInDemo(main);
        // The test also waits for the sync flag to drop and for album 21 in the collection and
        // album 11 in the read list. Those entries of the demo lists show the sync has landed
        // locally.
        waitUntil("the lists", () -> !UserManager.updating && Book.isInCollec("21") && Book.isInReadList("11"));
    }

    /**
     * Builds one MainActivity first if no login did, because PCRouter's intent needs a context.
     * The sheet counts as ready once book_contentLayout is VISIBLE.
     */
    private BookActivity sheet(PCRouter.PCResponse route) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        }
        BookActivity b = Robolectric.buildActivity(BookActivity.class, route.getIntent(main)).setup().get();
        waitUntil("the album sheet", () -> b.findViewById(R.id.book_contentLayout).getVisibility() == View.VISIBLE);
        return b;
    }

    /**
     * A list button counts as checked when its sqrb_leftImg2 image is VISIBLE.
     */
    private static boolean checked(Activity a, int button) {
        return a.findViewById(button).findViewById(R.id.sqrb_leftImg2).getVisibility() == View.VISIBLE;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or it is closed. Otherwise it returns all visible
        // texts joined with "|", so contains() finds any single text.
        return d == null || !d.isShowing() ? "" : String.join("|", shownTexts(d.getWindow().getDecorView()));
    }

    private static void waitForDialog(Activity a, int text) {
        // The string id is resolved first, so the wait compares against the localized text.
        String s = a.getString(text);
        waitUntil(s, () -> dialogText().contains(s));
    }

    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
    }

    /** J10: the sheet's collection button adds the album, then offers to take it off the wishlist. */
    @Test
    public void collectionAddFromSheetOffersWishlistRemoval() {
        logIn();
        // Album 13 starts outside the collection but on the wishlist, so adding it raises the
        // wishlist question.
        BookActivity b = sheet(PCRouter.sharedInstance().toBook(13));
        assertFalse(checked(b, R.id.bookoverview_action2));
        b.findViewById(R.id.bookoverview_action2).performClick();
        waitForDialog(b, R.string.warning_wouldYouAlsoRemoveFromWishlist);
        // The add has already happened when the question shows: one collection item and a checked
        // button.
        assertEquals(1, MyCollectionItem.findIdsWithBookId("13").size());
        assertTrue(checked(b, R.id.bookoverview_action2));
        // Confirming removes album 13 from the wishlist, and the sheet's wishlist button (action3)
        // clears.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the wishlist removal", () -> !Book.isInWishlist("13"));
        waitUntil("the button", () -> !checked(b, R.id.bookoverview_action3));
    }

    /** J10: an owned album offers another copy or its removal; with two copies the removal is refused. */
    @Test
    public void ownedAlbumAddsAnotherCopyOrIsRemoved() {
        logIn();
        BookActivity b = sheet(PCRouter.sharedInstance().toBook(12));
        // Album 12 is already owned, so the button opens a choice. button2 adds a second copy.
        b.findViewById(R.id.bookoverview_action2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        waitUntil("a second copy", () -> MyCollectionItem.findIdsWithBookId("12").size() == 2);
        b.findViewById(R.id.bookoverview_action2).performClick();
        // With two copies, button1 (removal) is refused with error_tooManyAlbumInCollec_forBookId.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitForDialog(b, R.string.error_tooManyAlbumInCollec_forBookId);

        // Album 21 has a single copy, so the same removal goes through and unchecks the button.
        BookActivity c = sheet(PCRouter.sharedInstance().toBook(21));
        c.findViewById(R.id.bookoverview_action2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitUntil("the removal", () -> !Book.isInCollec("21"));
        waitUntil("the button", () -> !checked(c, R.id.bookoverview_action2));
    }

    /** J10: a serie cell's collection removal is confirmed first. */
    @Test
    public void serieCellRemovalIsConfirmed() {
        logIn();
        SerieActivity s = Robolectric.buildActivity(SerieActivity.class, PCRouter.sharedInstance().toSerie(2).getIntent(main)).setup().get();
        ListView list = s.findViewById(R.id.serie_parallaxListView);
        waitUntil("the albums", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter. Every row whose collection mark is visible is
            // tapped, and the confirmation must show before anything changes.
            View owned = shown(list.getAdapter().getView(i, null, list), R.id.bookCell_actionInCollection);
            if (owned != null) {
                owned.performClick();
            }
        }
        waitForDialog(s, R.string.warning_deleteAlbumFromCollec);
        // Album 21 stays in the collection until the confirmation is accepted.
        assertTrue(Book.isInCollec("21"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the removal", () -> !Book.isInCollec("21"));
    }

    private static View shown(View v, int id) {
        // A hidden view ends the search for its whole subtree, so a visible view under a GONE
        // parent is never returned. The search is depth-first and returns null when nothing is
        // found.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** J10-J12 guards: logged out, a sync running, a sync interrupted (with "resume"). */
    @Test
    public void listButtonsAreGuarded() {
        // No login yet: sheet builds a bare MainActivity, and the collection button answers
        // error_notlogged.
        BookActivity b = sheet(PCRouter.sharedInstance().toBook(14));
        b.findViewById(R.id.bookoverview_action2).performClick();
        waitForDialog(b, R.string.error_notlogged);

        logIn();
        BookActivity c = sheet(PCRouter.sharedInstance().toBook(14));
        // A refresh is started just before the wishlist tap, so the tap meets the running sync and
        // gets error_modifWhileUpdate.
        UserManager.sharedInstance().refreshUserAsync(main);
        c.findViewById(R.id.bookoverview_action3).performClick();
        waitForDialog(c, R.string.error_modifWhileUpdate);
        waitUntil("the sync", () -> !UserManager.updating);
        // Read last page 1 makes the read button show updating_interrup_msg instead of acting.
        UserManager.sharedInstance().setReadLastPage(c, 1);
        c.findViewById(R.id.bookoverview_action1).performClick();
        waitForDialog(c, R.string.updating_interrup_msg);
        // Accepting opens MyCollectionActivity and resumes the sync, which ends with the page back
        // at 0.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the collection screen", () -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(MyCollectionActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        waitUntil("the resumed sync", () -> !UserManager.updating && UserManager.sharedInstance().getReadLastPage(c) == 0);
        // Neither tap during the guards changed album 14's read or wish state.
        assertFalse(Book.isInReadList("14") || Book.isInWishlist("14"));
    }

    /** J11: /ma-wishlist/add?id=N adds the album once; a logged-out user is asked to log in (S16). */
    @Test
    public void wishlistDeepLinkAddsOnceAndAsksToLogIn() {
        // Logged out, the link still opens the sheet, which then asks to log in.
        BookActivity out = startNext(deepLink("/ma-wishlist/add?id=14"), BookActivity.class);
        waitForDialog(out, R.string.error_notlogged);

        logIn();
        BookActivity b = startNext(deepLink("/ma-wishlist/add?id=14"), BookActivity.class);
        // The wait covers both the local wishlist and the sheet's wishlist button.
        waitUntil("the wishlist add", () -> Book.isInWishlist("14") && checked(b, R.id.bookoverview_action3));
        // Album 13 is already on the wishlist. After a settle, the toast count is unchanged and
        // there is still one item, so a repeated link neither adds a duplicate nor raises a
        // message.
        int toasts = ShadowToast.shownToastCount();
        BookActivity again = startNext(deepLink("/ma-wishlist/add?id=13"), BookActivity.class);
        waitUntil("the album sheet", () -> again.findViewById(R.id.book_contentLayout).getVisibility() == View.VISIBLE);
        settle(1000);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, MyWishlistItem.findIdsWithBookId("13").size());
    }

    /**
     * Returned unchecked; callers pass it to startNext to get the routed screen.
     */
    private static MainActivity deepLink(String path) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://frontsite.example" + path));
        return Robolectric.buildActivity(MainActivity.class, view).setup().get();
    }

    /** J12: the sheet's read button adds the album to the read list, and tapped again removes it. */
    @Test
    public void readButtonAddsThenRemoves() {
        logIn();
        BookActivity b = sheet(PCRouter.sharedInstance().toBook(12));
        b.findViewById(R.id.bookoverview_action1).performClick();
        // The same button toggles: the first tap adds album 12 to the read list and checks it, the
        // second removes it and unchecks it.
        waitUntil("the read add", () -> Book.isInReadList("12") && checked(b, R.id.bookoverview_action1));
        b.findViewById(R.id.bookoverview_action1).performClick();
        waitUntil("the read removal", () -> !Book.isInReadList("12") && !checked(b, R.id.bookoverview_action1));
    }

    /** J13: unfollowing from the sheet is kept locally and shown by the open serie screen; its header follows again. */
    @Test
    public void followFromSheetAndSerieHeader() {
        logIn();
        // Serie 1 starts followed and stays open while the sheet of album 11 changes it.
        SerieActivity s = Robolectric.buildActivity(SerieActivity.class, PCRouter.sharedInstance().toSerie(1).getIntent(main)).setup().get();
        waitUntil("the serie", () -> checked(s, R.id.serieoverview_action4));
        BookActivity b = sheet(PCRouter.sharedInstance().toBook(11));
        assertTrue(checked(b, R.id.bookoverview_action4));
        b.findViewById(R.id.bookoverview_action4).performClick();
        // Unfollowing from the sheet must also clear the follow button of the already open serie
        // screen.
        waitUntil("the unfollow", () -> !checked(b, R.id.bookoverview_action4) && !checked(s, R.id.serieoverview_action4));
        // The unfollow is also stored on the album of the local collection item, as isFollowed 0.
        assertEquals(0, new MyCollectionItem(MyCollectionItem.findIdsWithBookId("11").get(0)).getBook().isFollowed());
        s.findViewById(R.id.serieoverview_action4).performClick();
        waitUntil("the follow", () -> checked(s, R.id.serieoverview_action4));
    }

    /** J14: the details of an owned album go to /book/set-detail and are kept; a new own rating adds it to the read list. */
    @Test
    public void personalDetailsAreSavedAndRatingAddsToReadList() {
        logIn();
        // The sale places must hold at least two entries. Spinner position 2 is chosen, and the
        // assertion below expects it to be stored as the id of entry 1.
        waitUntil("the sale places", () -> MenuManager.sharedInstance().getSalePlace(main) != null && MenuManager.sharedInstance().getSalePlace(main).size() > 1);
        long id = MyCollectionItem.findIdsWithBookId("12").get(0);
        // Opening by collection item id with OPENED_FROM_COLLEC shows the personal details block.
        BookActivity b = sheet(PCRouter.sharedInstance().toBook(id, BookActivity.OPENED_FROM_COLLEC));
        ((RatingBar) b.findViewById(R.id.myInfo_myrate)).setRating(3.5f);
        ((EditText) b.findViewById(R.id.myInfo_buyPrice)).setText("12.90");
        ((Spinner) b.findViewById(R.id.myInfo_buyPlace)).setSelection(2);
        ((CheckBox) b.findViewById(R.id.myInfo_reprint)).setChecked(true);
        ((EditText) b.findViewById(R.id.myInfo_note)).setText("Prêté à Paul");
        b.findViewById(R.id.myInfo_save).performClick();
        // The new own rating adds album 12 to the read list once saved.
        waitUntil("the read list", () -> Book.isInReadList("12"));
        MyCollectionItem kept = new MyCollectionItem(id);
        // The checked reprint box is stored as 1, the price as the typed "12.90", and the rating
        // as 3.5.
        assertEquals("12.90|" + MenuManager.sharedInstance().getSalePlace(main).get(1).id + "|1|Prêté à Paul|3.5",
                kept.price + "|" + kept.placeID + "|" + kept.reprint + "|" + kept.comments + "|" + kept.getBook().rate_mine);
    }

    private static String lastToast() {
        // Reads the text from the latest toast's own view, under R.id.text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** J15: the tag dialog refuses long, odd, empty, blank and duplicate tags; a tag is added and deleted on the server and locally. */
    @Test
    public void tagsAreCheckedAddedAndDeleted() {
        logIn();
        long id = MyCollectionItem.findIdsWithBookId("11").get(0);
        BookActivity b = sheet(PCRouter.sharedInstance().toBook(id, BookActivity.OPENED_FROM_COLLEC));
        ViewGroup tags = b.findViewById(R.id.myInfo_tagsLayout);
        // The last child of the tag row is the add chip that opens the dialog.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        AutoCompleteTextView field = d.findViewById(R.id.addTagDialog_autocomplete);
        for (String bad : new String[]{"Aventures en mer 1234", "Noir!", "", "   "}) {
            // The error is cleared before each try, so a stale error from the previous value
            // cannot make the check pass.
            field.setError(null);
            field.setText(bad);
            d.findViewById(R.id.addTagDialog_sendButton).performClick();
            assertTrue(bad, d.isShowing() && field.getError() != null);
        }
        // A tag that already exists is refused with a toast, not with a field error.
        field.setText("FAVORI");
        d.findViewById(R.id.addTagDialog_sendButton).performClick();
        assertEquals(b.getString(R.string.addTag_already_exist), lastToast());

        tags.getChildAt(tags.getChildCount() - 1).performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        ((TextView) d2.findViewById(R.id.addTagDialog_autocomplete)).setText("Noir");
        d2.findViewById(R.id.addTagDialog_sendButton).performClick();
        // The chip shows "NOIR" in capitals, while the tag list keeps "Noir" as typed.
        waitUntil("the new chip", () -> shownTexts(tags).contains("NOIR"));
        assertTrue(Tag.getTagsList().contains("Noir"));

        // Tapping the NOIR chip asks to delete it, and the positive button confirms.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (shownTexts(tags.getChildAt(i)).contains("NOIR")) {
                tags.getChildAt(i).performClick();
            }
        }
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the chip removed", () -> !shownTexts(tags).contains("NOIR"));
        assertFalse(Tag.getTagsList().contains("Noir"));
        // After the deletion the collection item still has its two earlier tags.
        assertEquals(2, new MyCollectionItem(id).tags.size());
    }

    /** J15: the tutorial GIF opens the Flutter tag presentation; closing it marks the tutorial seen. */
    @Test
    public void tagTutorialOpensFlutterPresentation() {
        logIn();
        // the tutorial is still due for a user who had no tag when it was first decided
        main.getSharedPreferences("uks", Context.MODE_PRIVATE).edit().putInt("tuto_tag", 0).apply();
        // The sheet is opened from the collection so the tag block and its tutorial GIF appear.
        BookActivity b = sheet(PCRouter.sharedInstance().toBook(MyCollectionItem.findIdsWithBookId("11").get(0), BookActivity.OPENED_FROM_COLLEC));
        View gif = b.findViewById(R.id.discoverGif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        gif.performClick();
        DartExecutor dart = FlutterHelper.sharedInstance().flutterEngine.getDartExecutor();
        // Waits until the presentation page request has been sent on the app's Flutter channel.
        // The Flutter container becomes visible for it.
        waitUntil("the presentation", () -> dart.sentOn(FlutterHelper.FLUTTER_CHANNEL).toString().contains("openPage_tagPresentationDialog"));
        assertEquals(View.VISIBLE, b.findViewById(R.id.book_fragment_container_view).getVisibility());
        // A "close" call for that page, delivered back on the channel, hides the GIF and marks the
        // tutorial as no longer due.
        dart.deliver(FlutterHelper.FLUTTER_CHANNEL, new MethodCall("close", Collections.singletonMap("page", "openPage_tagPresentationDialog")), null);
        assertEquals(View.GONE, gif.getVisibility());
        assertFalse(TutoManager.sharedInstance().mustDisplay_tagDiscover(b));
    }
}
