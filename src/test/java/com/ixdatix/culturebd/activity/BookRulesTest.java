/*
 * Robolectric tests of the album sheet's edge rules: route and query parsing, the choice of Book
 * JSON form, buttons that need data, a 404 answer, a stopped server, and opening from the local
 * collection. Most tests open a site link through MainActivity and take the BookActivity it
 * starts; Book is also built directly from JSON. Some tests stop the shared test server to cut off
 * the network before opening the sheet.
 */
package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.dialogs.RefNotFoundDialog;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.db.DB_My_Collection_Item;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookRulesTest extends JobTestBase {

    private MainActivity main;

    /**
     * Returns the sheet without waiting for it to load, so the error tests can look at it before
     * content shows; other tests wrap it in shown.
     */
    private BookActivity openLink(String path) {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://frontsite.example" + path))).setup().get();
        return startNext(main, BookActivity.class);
    }

    private static BookActivity shown(final BookActivity book) {
        waitUntil("the album sheet", () -> book.findViewById(R.id.book_contentLayout).getVisibility() == View.VISIBLE);
        return book;
    }

    /**
     * First visible text of the scroll content, which is the album title.
     */
    private static String title(BookActivity book) {
        return shownTexts(book.findViewById(R.id.book_scrollContent)).get(0);
    }

    /** The id comes from the segment before "bande-annonce"; a query pair without "=" or with a bad escape is no action. */
    @Test
    public void routeSegmentsGiveBookId() {
        // A query with a key-only pair and an escaped value still opens the album named by the
        // route's last segment.
        assertTrue(title(shown(openLink("/comics/les-enfants/32-la-lune-noire?preview&src=100%25"))).contains("La Lune noire"));
        assertTrue(title(shown(openLink("/album-bd/13-la-revolte/bande-annonce"))).contains("La Révolte des mousses"));
    }

    /** The list form (no BDE_ALB_EAN) reads no shop links; the full form does, and one non-empty link is enough. */
    @Test
    public void bookJsonFormIsChosenByKeys() throws Exception {
        // No BDE_ALB_EAN key makes this the list form, so the fnac link here is not read.
        Book listForm = new Book(new JSONObject("{\"BDE_ALB_ID\":\"12\",\"BDE_ALB_NOM\":\"T\",\"affiliate\":{\"fnac\":\"u\"}}"));
        assertFalse(listForm.hasValidAffiliate());
        // The EAN key counts even when empty; fnac is empty but bdfugue is not, and one non-empty
        // link is enough.
        Book full = new Book(new JSONObject("{\"BDE_ALB_ID\":\"12\",\"BDE_ALB_EAN\":\"\",\"BDE_ALB_NOM\":\"T\",\"oeuvre\":{},\"affiliate\":{\"fnac\":\"\",\"bdfugue\":\"u\"}}"));
        assertTrue(full.hasValidAffiliate());
    }

    /** No shop link: no ACHETER; no preview: the cover opens nothing. */
    @Test
    public void buyAndPreviewNeedTheirData() {
        // The fixture for this album has no shop links and no previews.
        BookActivity book = shown(openLink("/album-bd/lamotte/23-dernier-metro"));
        assertEquals(View.GONE, book.findViewById(R.id.bookoverview_actionBuy).getVisibility());
        ViewGroup pager = (ViewGroup) ((ViewGroup) book.findViewById(R.id.bookoverview_imgSlider)).getChildAt(0);
        pager.getChildAt(0).performClick();
        // No activity started means the cover tap did nothing.
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    /** GET /book answering status 404 shows the not-found dialog, whose close leaves the sheet. */
    @Test
    public void unknownAlbumShowsNotFound() {
        BookActivity book = openLink("/album-bd/999-inconnu");
        waitUntil("the not-found dialog", () -> ShadowDialog.getLatestDialog() instanceof RefNotFoundDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.notfound_closeButton).performClick();
        // The close button finishes the sheet, not only the dialog.
        assertTrue(book.isFinishing());
    }

    /** No server: the no-connection view offers "my books" and reload. */
    @Test
    public void noConnectionOffersMyBooksAndReload() {
        // Stopping the server before the open makes the book request fail.
        server.stop();
        final BookActivity book = openLink("/album-bd/11-l-ile");
        final View error = book.findViewById(R.id.noConnection_layout);
        waitUntil("the no-connection view", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.findViewById(R.id.noConnection_myBook_button).isShown());
        error.findViewById(R.id.noConnection_reload_button).performClick();
        // Reload puts the loading view back while it tries again.
        assertEquals(View.VISIBLE, book.findViewById(R.id.loading_layout).getVisibility());
    }

    /** An album of the user's collection opens from its local copy, with no network, and shows "my info". */
    @Test
    public void collectionRowOpensLocalCopy() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        logInDemo(main);
        // Waits until login has synced album 11 into the local collection table.
        waitUntil("the collection", () -> DB_My_Collection_Item.find(DB_My_Collection_Item.class, "BOOKID = ?", "11").size() > 0);
        settle(500);
        // With the server stopped after the sync, the sheet can only load from the local copy.
        server.stop();
        long row = DB_My_Collection_Item.find(DB_My_Collection_Item.class, "BOOKID = ?", "11").get(0).getId();
        // The route takes the table's row id, not the album id, together with the collection
        // origin flag.
        Intent intent = PCRouter.sharedInstance().toBook(row, BookActivity.OPENED_FROM_COLLEC).getIntent(main);
        BookActivity book = shown(Robolectric.buildActivity(BookActivity.class, intent).setup().get());
        List<String> texts = shownTexts(book.findViewById(R.id.book_scrollContent));
        assertTrue(texts.toString(), texts.get(0).contains("L'Île aux brumes"));
        // The my-info save view is shown only when the sheet opens from the collection.
        assertTrue(book.findViewById(R.id.book_scrollContent).findViewById(R.id.myInfo_save) != null);
    }
}
