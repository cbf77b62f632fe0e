/*
 * Robolectric tests of the serie screen, driven through the seeded demo account. `login` signs in
 * through the connection screen and waits for the list sync, so the collection state the tests
 * check is loaded. A serie is then opened in one of two ways: from a web link that `MainActivity`
 * routes, or from a router bundle handed straight to `SerieActivity`. The other helpers read the
 * albums adapter, tap a row's child view, collect the header's texts and answer the confirmation
 * dialog a header button opens. Only `unknownSerieShowsNotFound` skips the login.
 */
package com.ixdatix.culturebd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.BooksAdapter;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.dialogs.RefNotFoundDialog;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.db.DB_Mt_Serie;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SerieJobsTest extends JobTestBase {

    /** Logs in with the seeded demo account through the login screen and waits for the lists' sync. */
    static void login() {
        // `setup()` takes the activity through create, start and resume, so its views exist and
        // can be filled in and clicked.
        ConnectionActivity co = Robolectric.buildActivity(ConnectionActivity.class, new Intent()).setup().get();
        ((EditText) co.findViewById(R.id.connection_input_email)).setText("demo@example.com");
        ((EditText) co.findViewById(R.id.connection_input_password)).setText("demo1234");
        co.findViewById(R.id.connection_action_send).performClick();
        // The two waits must run in this order: the sync runs once the user is logged in, and the
        // lists are only complete when the updating flag clears.
        waitUntil("the login", () -> UserManager.sharedInstance().isLogged(co));
        waitUntil("the sync", () -> !UserManager.updating);
    }

    static SerieActivity openFromLink(String path) {
        // The link goes to `MainActivity` as an `ACTION_VIEW` intent, as an opened web link would,
        // and the serie screen is taken from what that activity starts next.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://frontsite.example" + path))).setup().get();
        return startNext(main, SerieActivity.class);
    }

    static SerieActivity open(PCRouter.PCResponse route) {
        // The router's bundle carries the extras `SerieActivity` reads to pick its serie.
        Intent intent = new Intent().putExtras(route.bundle);
        SerieActivity a = Robolectric.buildActivity(SerieActivity.class, intent).setup().get();
        // The content layout turns visible once the serie is loaded; returning earlier would hand
        // the tests an empty adapter.
        waitUntil("the serie", () -> a.findViewById(R.id.serie_contentLayout).getVisibility() == View.VISIBLE);
        return a;
    }

    static BooksAdapter albums(SerieActivity a) {
        ListView list = a.findViewById(R.id.serie_parallaxListView);
        // The list has header and footer views, so its adapter is a `HeaderViewListAdapter`;
        // unwrapping it reaches the `BooksAdapter`, whose positions count albums only.
        return (BooksAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static List<String> albumIds(SerieActivity a) {
        List<String> ids = new ArrayList<>();
        // Ids come out in the adapter's source order, which is the displayed order after any
        // filter, e.g. `[11, 12, 13, 14]` for serie 1.
        for (Book b : albums(a).getSource()) {
            ids.add(b.id);
        }
        return ids;
    }

    static void tapInRow(SerieActivity a, int row, int id) {
        ListView list = a.findViewById(R.id.serie_parallaxListView);
        // With a null `convertView`, `getView` builds a fresh row for that album position, and
        // clicking its child runs the listener the adapter bound to that row.
        albums(a).getView(row, null, list).findViewById(id).performClick();
    }

    static String header(SerieActivity a) {
        // The visible texts of the header layout are flattened to one string, so the tests can
        // check fragments with `contains`.
        return shownTexts(a.findViewById(R.id.serie_contentLayout)).toString();
    }

    /** Taps a header button and returns the confirmation it asks, after answering yes or no. */
    static String confirm(SerieActivity a, int button, boolean yes) {
        a.findViewById(button).performClick();
        // The latest alert dialog is the one the tap just opened; its message is read before the
        // button click dismisses it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(d).getMessage().toString();
        d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        return msg;
    }

    /** J17: /serie/1 shows the serie header, its albums and its details; an album opens its sheet. */
    @Test
    public void seriePageShowsSerieAndOpensAlbum() {
        login();
        SerieActivity a = openFromLink("/serie/1-les-corsaires-d-azur");
        // `openFromLink` returns without waiting, so this test waits for the content itself.
        waitUntil("the serie", () -> a.findViewById(R.id.serie_contentLayout).getVisibility() == View.VISIBLE);
        String header = header(a);
        // "2/4 tomes" is the demo account's progress: two of the four albums are held, which
        // `headerButtonAddsMissingAlbums` raises to 4/4.
        assertTrue(header, header.contains("Série En cours, 4 tomes disponibles, 4.0, 2/4 tomes"));
        assertTrue(header, header.contains("Anne Lebrun"));
        Spinner filter = a.findViewById(R.id.serieoverview_albumsFilterSpinner);
        assertEquals(4, filter.getCount());
        assertEquals("[11, 12, 13, 14]", albumIds(a).toString());

        ListView list = a.findViewById(R.id.serie_parallaxListView);
        // The last position of the outer adapter, footers included, is the details view below the
        // albums.
        View details = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        String shown = shownTexts(details).toString();
        assertTrue(shown, shown.contains("Tout public") && shown.contains("Aventure, Historique"));
        // Every touchable view in the details is clicked; the first activity they start is the
        // publisher link checked next.
        for (View v : details.getTouchables()) {
            v.performClick();
        }
        assertEquals("https://editions-du-phare.example/corsaires", shadowOf(a).getNextStartedActivity().getDataString());

        // Row 2 is the third album, id 13.
        tapInRow(a, 2, R.id.bookCell_clicLayout);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J18: the collection button adds the serie's two missing albums after a confirmation. */
    @Test
    public void headerButtonAddsMissingAlbums() {
        login();
        SerieActivity a = open(PCRouter.sharedInstance().toSerie(1));
        // Answering yes adds the two missing albums, and the header is then polled until it reads
        // 4/4.
        assertEquals("Ajouter les 2 albums manquants à votre collection ?", confirm(a, R.id.serieoverview_action2, true));
        waitUntil("the new progress", () -> header(a).contains("4/4 tomes"));
    }

    /** The three buttons count what each list lacks: the wishlist counts neither held nor wished albums. */
    @Test
    public void missingCountsPerList() {
        login();
        SerieActivity a = open(PCRouter.sharedInstance().toSerie(1));
        // Both answers are no, so neither list changes and the second count is taken on the same
        // state as the first.
        assertTrue(confirm(a, R.id.serieoverview_action1, false).contains(" 3 "));
        assertTrue(confirm(a, R.id.serieoverview_action3, false).contains(" 1 "));
    }

    /** Adding volume 3 of a serie not in the collection offers volumes 1 and 2 too. */
    @Test
    public void addingAVolumeOffersEarlierOnes() {
        login();
        // Serie 3 is not in the collection; row 2 is its third volume, so the dialog offers the
        // two volumes before it, and the progress becomes 3/3 once they are added.
        SerieActivity a = open(PCRouter.sharedInstance().toSerie(3));
        tapInRow(a, 2, R.id.bookCell_actionCollection);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("les 2 albums"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the new progress", () -> header(a).contains("3/3 tomes"));
    }

    /** After an add, the wishlist filter (spinner position 1) stays on and shows the wishlist albums. */
    @Test
    public void filterKeptAfterAnAdd() {
        login();
        SerieActivity a = open(PCRouter.sharedInstance().toSerie(3));
        Spinner filter = a.findViewById(R.id.serieoverview_albumsFilterSpinner);
        filter.setSelection(1);
        waitUntil("the wishlist filter", () -> albumIds(a).toString().equals("[31]"));
        tapInRow(a, 0, R.id.bookCell_actionReadlist);
        // The add rebuilds the filter spinner with three entries; `settle` lets the pending UI
        // work finish before the selection is read.
        waitUntil("the new filters", () -> filter.getCount() == 3);
        settle(300);
        // The check uses the label and not the position, because the entries shift when the
        // spinner is rebuilt.
        assertEquals(a.getString(R.string.serie_album_showWish), filter.getSelectedItem());
        assertEquals("[31]", albumIds(a).toString());
    }

    /** Opened from an outdated local row, the page shows the albums the background refresh brings. */
    @Test
    public void localSerieShowsRefreshedAlbums() {
        login();
        DB_Mt_Serie row = DB_Mt_Serie.find("1", 1);
        // The regex removes the album object whose tome is 4 from the stored JSON text, together
        // with the comma before it, and the count is lowered to 3 to match, so the local row is
        // one album behind the server.
        row.albums = row.albums.replaceFirst(",\\{[^{}]*\"BDE_ALB_TOM\":\"4\"[^{}]*\\}", "");
        row.serie_album_count = "3";
        row.save();
        SerieActivity a = open(PCRouter.sharedInstance().toSerie(row.getId(), SerieActivity.OPENED_FROM_NOTHING));
        waitUntil("the refreshed albums", () -> albumIds(a).size() == 4);
    }

    /** An unknown serie shows the "reference not found" dialog. */
    @Test
    public void unknownSerieShowsNotFound() {
        // Serie 999 has no reference, and no login is needed to reach the not-found dialog.
        SerieActivity a = Robolectric.buildActivity(SerieActivity.class,
                new Intent().putExtras(PCRouter.sharedInstance().toSerie(999).bundle)).setup().get();
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() instanceof RefNotFoundDialog);
    }
}
