/*
 * Robolectric tests that drive the album sheet (BookActivity) through its entry points: web links
 * opened by MainActivity, barcode scans, and openBook calls from a Flutter page. Each test
 * launches MainActivity or a Flutter page, takes the activity it starts next, and works the
 * sheet's views by clicks and by their shown texts. Started activities are not run on their own,
 * so a test either builds the next one from the recorded intent or feeds results back with
 * receiveResult. Flutter traffic runs through the engine's DartExecutor, whose sent list records
 * the calls made to Dart and whose deliver method plays calls back from Dart.
 */
package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.FlutterHelper;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.dialogs.RefNotFoundDialog;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookJobsTest extends JobTestBase {

    /**
     * MainActivity of the current test, set by launch; scan, logIn and the Flutter buy test all
     * use it, so launch or openLink must run first.
     */
    private MainActivity main;

    private MainActivity launch(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return main;
    }

    /**
     * Returns only once the sheet's content layout is visible, so later text and click checks run
     * on a loaded sheet.
     */
    private static BookActivity shown(final BookActivity book) {
        waitUntil("the album sheet", () -> book.findViewById(R.id.book_contentLayout).getVisibility() == View.VISIBLE);
        return book;
    }

    /**
     * Opens a site link in MainActivity and returns the BookActivity it starts next, already
     * shown.
     */
    private BookActivity openLink(String path) {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://frontsite.example" + path)));
        return shown(startNext(main, BookActivity.class));
    }

    /**
     * Visible texts of the sheet's scroll content in order; the first entry holds the title.
     */
    private static List<String> texts(BookActivity book) {
        return shownTexts(book.findViewById(R.id.book_scrollContent));
    }

    static final String SHOWCASE = "file:///android_asset/showcase/showcase.html";

    /** The scanner app as installed on a device, and the barcode it hands back. */
    private BookActivity scan(String ean) {
        // Registers an activity for the SCAN action with the default category, so the package
        // manager reports a scanner as installed.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        shadowOf(main).clickMenuItem(R.id.action_scan);
        // The menu click must have started the scanner for a result.
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanIntent.getAction());
        // Hands back a successful scan carrying the EAN and its format, as the scanner would.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ean).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // On a good scan MainActivity starts the sheet for a result under the barcode request
        // code.
        ShadowActivity.IntentForResult sheet = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BookActivity.REQUEST_CODE_BARCODE, sheet.requestCode);
        // The recorded intent is built into a live BookActivity, since Robolectric does not start
        // it by itself.
        return Robolectric.buildActivity(BookActivity.class, sheet.intent).setup().get();
    }

    private void logIn() {
        logInDemo(main);
        settle(1500);
    }

    /** J6: an album route opens the sheet of GET /book with all its blocks (dates as dd/MM/yyyy); the series link opens the series; no press rating, no rating block. */
    @Test
    public void albumRouteShowsSheet() {
        BookActivity book = openLink("/album-bd/les-corsaires-d-azur/11-l-ile-aux-brumes");
        List<String> t = texts(book);
        assertTrue(t.toString(), t.get(0).contains("L'Île aux brumes"));
        for (String s : new String[]{"Tome 1", "4.5", "Lu", "Collection", "Envie", "Suivre", "ACHETER", "Résumé",
                "L'avis de la rédaction", "Bande-annonce", "Fiche complète", "14/03/2018", "Autres éditions", "Jeux associés"}) {
            assertTrue(s, t.contains(s));
        }
        book.findViewById(R.id.bookoverview_title).performClick();
        // The series title click starts an activity whose id extra is 1.
        assertEquals(1, shadowOf(book).getNextStartedActivity().getIntExtra("id", -1));
        // A comics route also opens the sheet; this album has no rating, so the rating layout
        // stays gone.
        BookActivity unrated = openLink("/comics/asteria/33-orbite-perdue");
        assertEquals(View.GONE, unrated.findViewById(R.id.bookoverview_rateLayout).getVisibility());
    }

    /** J5: a scanned EAN opens its sheet; adding it closes the sheet and the next scan starts; an empty scan opens nothing. */
    @Test
    public void scanOpensSheetAndLoops() {
        launch(new Intent(Intent.ACTION_MAIN));
        WebView home = main.findViewById(R.id.showcase_webview);
        // Marks the home page as loaded before login, as a real page load would.
        shadowOf(home).getWebViewClient().onPageFinished(home, SHOWCASE);
        logIn();
        final BookActivity book = shown(scan("9791090000148"));
        assertTrue(texts(book).get(0).contains("Cap sur Tortuga"));
        // The third action adds the album, and the sheet then finishes.
        book.findViewById(R.id.bookoverview_action3).performClick();
        waitUntil("the sheet closed", book::isFinishing);

        // Returns the closed sheet to MainActivity as cancelled; that return starts the scanner
        // again.
        shadowOf(main).receiveResult(book.getIntent(), Activity.RESULT_CANCELED, null);
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", again.getAction());
        // Cancelling that scan ends the loop: nothing more is started for a result.
        shadowOf(main).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // J1: the cancelled scan reloads the home page, which gets its data once it has loaded again
        settle(300);
        // The cancelled scan has reloaded the showcase page.
        assertEquals(SHOWCASE, shadowOf(home).getLastLoadedUrl());
        shadowOf(home).getWebViewClient().onPageFinished(home, SHOWCASE);
        // Once that page has finished loading again, the data is pushed in through a javascript
        // loaddata call.
        assertTrue(shadowOf(home).getLastLoadedUrl().startsWith("javascript:loaddata("));
    }

    /** J5/J39: an unknown EAN shows the not-found dialog, whose link opens the contribute page. */
    @Test
    public void unknownEanOffersContribute() {
        launch(new Intent(Intent.ACTION_MAIN));
        BookActivity book = scan("0000000000000");
        // The scanned code has no sheet on the server, so the not-found dialog appears.
        waitUntil("the not-found dialog", () -> ShadowDialog.getLatestDialog() instanceof RefNotFoundDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.notfound_contributeButton).performClick();
        Intent browser = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(WSManager.getFrontUrl() + "contribuer", browser.getDataString());
        // The contribute button both opens the browser and finishes the sheet.
        assertTrue(book.isFinishing());
    }

    /** J7: ?preview=o opens the reader on cover + previews; a tap on the cover does the same. */
    @Test
    public void previewOpensImageReader() throws Exception {
        BookActivity book = openLink("/album-bd/les-corsaires-d-azur/11-l-ile-aux-brumes?preview=o");
        // The preview query opens the reader by itself, with no tap.
        settle(300);
        ImageReaderActivity reader = startNext(book, ImageReaderActivity.class);
        // The cover plus the fixture's previews make four pages.
        assertEquals(4, ((ViewPager) reader.findViewById(R.id.view_pager)).getAdapter().getCount());

        // The slider's first child is its pager, and the pager's first child is the cover cell.
        ViewGroup pager = (ViewGroup) ((ViewGroup) book.findViewById(R.id.bookoverview_imgSlider)).getChildAt(0);
        pager.getChildAt(0).performClick();
        // The reader gets its pages as a JSON array in the json extra, with the same four entries
        // as the query route.
        assertEquals(4, new org.json.JSONArray(startNext(book, ImageReaderActivity.class).getIntent().getStringExtra("json")).length());
    }

    /** J8: the bande-annonce route scrolls to the trailer; a tap plays its YouTube embed. */
    @Test
    public void trailerRouteScrollsAndPlays() {
        // This route has no series segment; the album comes from the segment before bande-annonce.
        final BookActivity book = openLink("/album-bd/11-l-ile-aux-brumes/bande-annonce");
        final View block = book.findViewById(R.id.bookbandeannonce_videoLayout);
        // A positive scrollY shows the sheet has scrolled down to the trailer block.
        waitUntil("the scroll to the trailer", () -> book.findViewById(R.id.book_scrollview).getScrollY() > 0);
        block.performClick();
        VideoPlayerActivity player = startNext(book, VideoPlayerActivity.class);
        WebView web = player.findViewById(R.id.webview);
        // The player loads HTML through loadDataWithBaseURL, and that HTML holds the video's embed
        // URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed/corsaires01"));
    }

    /** J9: ACHETER hands the shop links to the Flutter buy dialog; the link it sends back opens in the browser. */
    @Test
    public void buyOpensFlutterDialogAndLink() {
        BookActivity book = openLink("/album-bd/11-l-ile-aux-brumes");
        book.findViewById(R.id.bookoverview_actionBuy).performClick();
        final DartExecutor dart = FlutterHelper.sharedInstance().flutterEngine.getDartExecutor();
        // Waits for at least two calls to Dart: a clear, then the page open.
        waitUntil("the buy dialog", () -> dart.sent.size() > 1);
        assertEquals("clear_forDialog", dart.sent.get(0).method);
        assertEquals("openPage_affiliateBuyDialog", dart.sent.get(1).method);
        // The open call's arguments carry the album's shop links.
        assertTrue(dart.sent.get(1).arguments.toString().contains("shop-two.example"));

        // the dialog may ask for the user's pseudo (none when logged out), or send no link
        String[] pseudo = {null};
        // The reply callback stores the pseudo; while logged out it is the empty string.
        dart.deliver(FlutterHelper.FLUTTER_CHANNEL, new MethodCall("getUserPseudo", null), r -> pseudo[0] = (String) r);
        assertEquals("", pseudo[0]);
        // An openLink call without a link must start nothing; otherwise the next assertion would
        // pop that activity instead of the link.
        dart.deliver(FlutterHelper.FLUTTER_CHANNEL, new MethodCall("openLink", Collections.emptyMap()), null);
        String link = "https://shop-one.example/ean/9791090000117";
        dart.deliver(FlutterHelper.FLUTTER_CHANNEL, new MethodCall("openLink", Collections.singletonMap("link", link)), null);
        // The link opens from MainActivity, not from the sheet.
        assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());
        dart.deliver(FlutterHelper.FLUTTER_CHANNEL, new MethodCall("close", Collections.singletonMap("page", "openPage_affiliateBuyDialog")), null);
        // Closing the dialog page hides the container that held it.
        assertEquals(View.GONE, book.findViewById(R.id.book_fragment_container_view).getVisibility());
    }

    /** J16: the arrows and an other-edition cell reload the sheet with GET /book. */
    @Test
    public void volumesAndEditionsReloadSheet() {
        final BookActivity book = openLink("/album-bd/les-corsaires-d-azur/12-le-tresor-englouti");
        book.findViewById(R.id.bookoverview_serie_nav_next).performClick();
        waitUntil("the next volume", () -> texts(book).get(0).contains("La Révolte des mousses"));
        book.findViewById(R.id.bookoverview_serie_nav_prev).performClick();
        waitUntil("the previous volume", () -> texts(book).get(0).contains("Le Trésor englouti"));
        book.findViewById(R.id.bookoverview_serie_nav_prev).performClick();
        // Two prev clicks go back past the starting volume to the first one, the only one whose
        // sheet lists other editions.
        waitUntil("the first volume", () -> texts(book).contains("Autres éditions"));
        RecyclerView editions = book.findViewById(R.id.bookline_recyclerView);
        // The first cell in the editions list opens that edition.
        editions.getChildAt(0).performClick();
        waitUntil("the other edition", () -> texts(book).get(0).contains("édition spéciale"));
    }

    /** J6 from Flutter: "openBook" on a Flutter page opens the sheet; its buy dialog and then the page again each get Dart's calls (W9). */
    @Test
    public void flutterOpenBookThenBuyDialogCloses() {
        BookActivity first = openLink("/album-bd/11-l-ile-aux-brumes");
        first.findViewById(R.id.bookoverview_actionBuy).performClick();
        // Matches a site route to a Flutter page and builds its intent with the first sheet as
        // context; the page stays under control so it can be paused later.
        ActivityController<ZooFlutterActivity> pageController = Robolectric.buildActivity(ZooFlutterActivity.class,
                PCRouter.sharedInstance().matchRoute("https://frontsite.example/wishlist-de?t=abc").getIntent(first)).setup();
        ZooFlutterActivity page = pageController.get();
        DartExecutor dart = FlutterHelper.sharedInstance().flutterEngine.getDartExecutor();
        // Dart asks the current page to open album 11.
        dart.deliver(FlutterHelper.FLUTTER_CHANNEL, new MethodCall("openBook", Collections.singletonMap("book_id", 11)), null);
        BookActivity book = shown(startNext(page, BookActivity.class));
        book.findViewById(R.id.bookoverview_actionBuy).performClick();
        dart.deliver(FlutterHelper.FLUTTER_CHANNEL, new MethodCall("close", Collections.singletonMap("page", "openPage_affiliateBuyDialog")), null);
        assertEquals(View.GONE, book.findViewById(R.id.book_fragment_container_view).getVisibility());
        // Closing the buy dialog on the new sheet must not finish the Flutter page below it.
        assertTrue(!page.isFinishing());

        // Pausing and resuming the page makes it receive Dart's calls again after the sheet had
        // them.
        pageController.pause().resume();
        dart.deliver(FlutterHelper.FLUTTER_CHANNEL, new MethodCall("openBook", Collections.singletonMap("book_id", 12)), null);
        // The second openBook reaches the page and passes book_id 12 through to the new sheet.
        assertEquals(12, startNext(page, BookActivity.class).getIntent().getIntExtra("book_id", -1));
    }
}
