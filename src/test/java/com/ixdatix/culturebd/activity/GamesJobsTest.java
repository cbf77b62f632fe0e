/*
 * Drives the competition and quiz screens end to end under Robolectric. Each test opens a screen
 * from a front-site link handed to MainActivity, waits for its content, taps views found by their
 * visible text, and checks the screens or dialogs that start next. Login goes through the real
 * ConnectionActivity form or its Facebook button, and then waits until UserManager reports a
 * session. Participation and quiz dialogs are played page by page through the ViewFlipper's
 * current view, and the next and finish buttons are checked after each answer. Flutter pages are
 * checked through the MethodCalls recorded on the shared engine's DartExecutor.
 */
package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.FlutterHelper;
import com.ixdatix.culturebd.components.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamesJobsTest extends JobTestBase {

    /**
     * Builds a VIEW intent for the path on the front site, so MainActivity routes it as a tapped
     * link would. startNext then takes the next started screen and checks its class. For example,
     * "/index/jeu-concours" must lead to SearchCompetitionActivity.
     */
    private static <T extends Activity> T openLink(String path, Class<T> expected) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://frontsite.example" + path));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        return startNext(main, expected);
    }

    /** Fills the app's login form (or taps its Facebook button when email is null) and waits for the session. */
    private static void login(ConnectionActivity co, String email, String pwd) {
        // A null email means the Facebook button: no field is filled and pwd is ignored.
        if (email == null) {
            co.findViewById(R.id.connection_action_fblogin).performClick();
        } else {
            ((EditText) co.findViewById(R.id.connection_input_email)).setText(email);
            ((EditText) co.findViewById(R.id.connection_input_password)).setText(pwd);
            co.findViewById(R.id.connection_action_send).performClick();
        }
        // Both conditions are needed: a stored session and the login screen finishing. Only then
        // can callers go on with the screen underneath, which has had the chance to refresh.
        waitUntil("the login", () -> UserManager.sharedInstance().isLogged(co) && co.isFinishing());
    }

    /**
     * Logs in from a freshly built ConnectionActivity rather than one started by a screen, so no
     * startNext check is involved.
     */
    private static void loginDemo() {
        login(Robolectric.buildActivity(ConnectionActivity.class).setup().get(), "demo@example.com", "demo1234");
    }

    /**
     * Searches depth-first from root, visiting children in index order, so the first matching
     * TextView in layout order wins. Returns null when no view shows that exact text.
     */
    private static View find(View root, String text) {
        // contentEquals compares against the CharSequence, so styled or spanned text still matches
        // by its characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Fails with the wanted text when nothing shows it.
     */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // Climbs from the matched label to the nearest clickable ancestor, since a label inside a
        // row or button is often not clickable itself.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * isShown also requires every ancestor to be visible, unlike the plain flag check in visible.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /**
     * A screen counts as loaded only when its content view is VISIBLE and loading_layout is GONE.
     * Checking just one of the two could pass while loading is still under way.
     */
    private static void waitLoaded(Activity a, int content) {
        waitUntil("the screen", () -> a.findViewById(content).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    /**
     * Looks only at the view's own visibility flag, so it stays valid for dialog buttons whatever
     * their parents do.
     */
    private static boolean visible(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** J32: the competitions' index lists GET /competition/list, and a row opens its competition. */
    @Test
    public void competitionListOpensCompetition() {
        // /index/jeu-concours is a redirect; the link must still end on SearchCompetitionActivity.
        SearchCompetitionActivity list = openLink("/index/jeu-concours", SearchCompetitionActivity.class);
        final ListView lv = list.findViewById(R.id.search_listview);
        // The list must hold exactly the two competitions of GET /competition/list before any row
        // is used.
        waitUntil("the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // Row 1 is built straight from the adapter, outside the ListView, and its result banner
        // must be visible. The click on that detached row must start CompetitionActivity by
        // itself.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.competitionCell_resultBan).getVisibility());
        row.performClick();
        CompetitionActivity comp = startNext(list, CompetitionActivity.class);
        waitLoaded(comp, R.id.competition_contentLayout);
        List<String> texts = shownTexts(comp.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Gagnants : marie_b, tom.k et zoe63. Merci à tous !"));
        // The radio button labelled "Astéria IV" is found by its text and must already be checked
        // on this finished competition.
        assertTrue(((RadioButton) find(comp.getWindow().getDecorView(), "Astéria IV")).isChecked());
        assertTrue(shown(comp, R.id.competition_result_banner));
        assertNotNull(((ImageView) comp.findViewById(R.id.competition_result_banner)).getDrawable());
    }

    /** J33: logged out the competition asks for a login; once logged in the player answers, ticks both boxes and takes part. */
    @Test
    public void competitionIsPlayedAfterLogin() {
        // Opened while logged out, so the screen shows the login reason instead of the play
        // button.
        CompetitionActivity comp = openLink("/jeux-concours/1-grand-jeu", CompetitionActivity.class);
        waitLoaded(comp, R.id.competition_contentLayout);
        View root = comp.getWindow().getDecorView();
        assertTrue(shownTexts(root).contains("Vous devez être connecté pour participer."));
        tap(root, "Connexion");
        // The login screen started by the "Connexion" tap is filled in. Waiting for the play
        // button then proves the competition screen refreshed after the login.
        login(startNext(comp, ConnectionActivity.class), "demo@example.com", "demo1234");
        waitUntil("the play button", () -> shown(comp, R.id.competition_play_button));

        tap(root, "Partager");
        // The started intent carries the actual share intent in EXTRA_INTENT, as a chooser does.
        // The shared text is read from there.
        Intent share = shadowOf(comp).getNextStartedActivity();
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Grand jeu-concours des Corsaires : "));

        tap(root, "Participer");
        Dialog d = ShadowDialog.getLatestDialog();
        ViewFlipper flip = d.findViewById(R.id.qrdial_flipper);
        // The next button stays hidden until every question on the first page is answered,
        // including the free-text one.
        assertFalse(visible(d, R.id.qrdial_nextButton));
        tap(flip.getCurrentView(), "Un perroquet");
        tap(flip.getCurrentView(), "Cap sur Tortuga");
        // The free-text answer field is taken as the last child of the current flipper page.
        EditText sub = (EditText) ((ViewGroup) flip.getCurrentView()).getChildAt(((ViewGroup) flip.getCurrentView()).getChildCount() - 1);
        assertFalse(visible(d, R.id.qrdial_nextButton));
        sub.setText("42");
        assertTrue(visible(d, R.id.qrdial_nextButton));
        d.findViewById(R.id.qrdial_nextButton).performClick();
        // After moving on, neither button shows until both the terms box and the disclaimer box
        // are ticked.
        assertFalse(visible(d, R.id.qrdial_nextButton));
        assertFalse(visible(d, R.id.qrdial_finishButton));
        flip.getCurrentView().findViewById(R.id.qrdial_checkbox_cgu).performClick();
        assertFalse(visible(d, R.id.qrdial_finishButton));
        flip.getCurrentView().findViewById(R.id.qrdial_checkbox_disclaimer).performClick();
        assertTrue(visible(d, R.id.qrdial_finishButton));
        // Unticking the terms box hides finish again, and ticking it back restores it before the
        // terms are opened.
        flip.getCurrentView().findViewById(R.id.qrdial_checkbox_cgu).performClick();
        assertFalse(visible(d, R.id.qrdial_finishButton));
        flip.getCurrentView().findViewById(R.id.qrdial_checkbox_cgu).performClick();
        flip.getCurrentView().findViewById(R.id.qrdial_showcgu_button).performClick();
        // The terms button starts TextReaderActivity while the dialog stays open, so finish can
        // still be pressed afterwards.
        assertEquals(TextReaderActivity.class.getName(), shadowOf(comp).getNextStartedActivity().getComponent().getClassName());
        d.findViewById(R.id.qrdial_finishButton).performClick();

        // Only once the participation is stored does the played-state container replace the play
        // button.
        waitUntil("the played state", () -> shown(comp, R.id.competition_state_hadPlayed_container));
        assertTrue(shownTexts(root).contains("Votre participation est bien enregistrée. Bonne chance !"));
        assertFalse(shown(comp, R.id.competition_play_button));
    }

    /** J33 rules: a profile without address blocks with its button; an over competition shows its results. */
    @Test
    public void competitionBlockedByProfile() {
        // Both properties are cleared in finally, so a failing assertion does not carry them into
        // later tests.
        System.setProperty("facebook.testToken", "fbtoken-known");
        System.setProperty("facebook.testEmail", "fbuser@example.com");
        try {
            CompetitionActivity comp = openLink("/jeux-concours/1-grand-jeu", CompetitionActivity.class);
            waitLoaded(comp, R.id.competition_contentLayout);
            View root = comp.getWindow().getDecorView();
            tap(root, "Connexion");
            // A null email takes the Facebook path.
            login(startNext(comp, ConnectionActivity.class), null, null);
            // This account's profile lacks what participation needs, so the profile reason shows
            // and the play button stays hidden.
            waitUntil("the profile reason", () -> shownTexts(root).contains("Complétez votre profil pour participer."));
            assertFalse(shown(comp, R.id.competition_play_button));
            tap(root, "Compléter mon profil");
            startNext(comp, AccountActivity.class);
        } finally {
            System.clearProperty("facebook.testToken");
            System.clearProperty("facebook.testEmail");
        }
    }

    /** J33/J35 start: a book's related-game cell opens its game. */
    @Test
    public void relatedGameCellOpensCompetition() {
        // The link names both the serie and the album, and must open BookActivity.
        BookActivity book = openLink("/album-bd/les-corsaires-d-azur/12-le-tresor-englouti", BookActivity.class);
        waitUntil("the related games", () -> book.findViewById(R.id.categoryline_recyclerView) != null
                && ((RecyclerView) book.findViewById(R.id.categoryline_recyclerView)).getAdapter() != null);
        RecyclerView rv = book.findViewById(R.id.categoryline_recyclerView);
        // The first related-game cell is created and bound by hand with view type 0, which sets
        // its click listener without relying on the RecyclerView's layout.
        RecyclerView.ViewHolder cell = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(cell, 0);
        cell.itemView.performClick();
        CompetitionActivity comp = startNext(book, CompetitionActivity.class);
        waitLoaded(comp, R.id.competition_contentLayout);
        // The title is shown in capitals, so the expected text is upper-cased too, in the default
        // locale.
        assertTrue(shownTexts(comp.getWindow().getDecorView()).contains("Gagnez l'intégrale dédicacée des Corsaires d'Azur !".toUpperCase()));
    }

    /** J34: the quizzes' index lists GET /quiz/list, and a row opens its quiz. */
    @Test
    public void quizListOpensQuiz() {
        // /index/quiz redirects to the quiz search, the same redirect as in the route table.
        SearchQuizActivity list = openLink("/index/quiz", SearchQuizActivity.class);
        final ListView lv = list.findViewById(R.id.search_listview);
        waitUntil("the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // Row 0 is built from the adapter and clicked while detached, which must start
        // QuizActivity.
        lv.getAdapter().getView(0, null, lv).performClick();
        QuizActivity quiz = startNext(list, QuizActivity.class);
        waitLoaded(quiz, R.id.quiz_contentLayout);
        assertTrue(shownTexts(quiz.getWindow().getDecorView()).contains("Quiz : Les Corsaires d'Azur"));
        // its discover link opens the serie
        quiz.findViewById(R.id.quiz_discover_link_layout).performClick();
        // The discover link must open the quiz's serie, carrying the serie's composed key.
        assertEquals("1-les-corsaires-d-azur", startNext(quiz, SerieActivity.class).getIntent().getStringExtra("composed"));
    }

    /** J35 + J36: the quiz is played, its results show the score, the right answers and "know more"; the ranking opens in Flutter. */
    @Test
    public void quizIsPlayedAndRanked() {
        QuizActivity quiz = openLink("/quiz/1-quiz", QuizActivity.class);
        // The quiz is opened logged out and the login happens afterwards, so the play button
        // appears only after the screen picks up the new session.
        loginDemo();
        waitUntil("the play button", () -> shown(quiz, R.id.quiz_play_button));
        View root = quiz.getWindow().getDecorView();
        tap(root, "Jouer");
        Dialog d = ShadowDialog.getLatestDialog();
        ViewFlipper flip = d.findViewById(R.id.qrdial_flipper);
        tap(flip.getCurrentView(), "La Sirène d'Azur");
        tap(flip.getCurrentView(), "Tome 1");
        // The finish button stays hidden until the third question is answered.
        assertFalse(visible(d, R.id.qrdial_finishButton));
        tap(flip.getCurrentView(), "Léa Morel");
        assertTrue(visible(d, R.id.qrdial_finishButton));
        d.findViewById(R.id.qrdial_finishButton).performClick();

        waitUntil("the results", () -> shown(quiz, R.id.quiz_state_result_container));
        List<String> texts = shownTexts(root);
        // Two of the three answers are right. The time part accepts a single digit of seconds
        // only, so a play lasting ten seconds or more would not match.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Votre score est de 2/3 en \\d s!")));
        // "Tome 1" was picked, and the other answer, "Tome 2", must be drawn in red in the
        // results.
        assertEquals(Color.RED, ((TextView) find(root, "Tome 2")).getCurrentTextColor());
        tap(root, "En savoir plus");
        // "En savoir plus" opens the album behind the quiz, identified by its composed key.
        assertEquals("11-l-ile-aux-brumes", shadowOf(quiz).getNextStartedActivity().getStringExtra("composed"));

        tap(root, "Voir le classement");
        startNext(quiz, ZooFlutterActivity.class);
        // The Flutter screen sends its messages after start; settle gives it time before the
        // recorded calls are read.
        settle(700);
        DartExecutor dart = FlutterHelper.sharedInstance().flutterEngine.getDartExecutor();
        // Only the last message matters here: it must open the result page for quiz 1.
        MethodCall last = dart.sent.get(dart.sent.size() - 1);
        assertEquals("openPage_quizResult", last.method);
        assertEquals("1", last.arguments);
    }

    /** J36: /flt/quizRank?id=N opens the Flutter ranking page of quiz N. */
    @Test
    public void quizRankLinkOpensFlutterPage() {
        // Opens the Flutter page directly from the link.
        openLink("/flt/quizRank?id=2", ZooFlutterActivity.class);
        settle(700);
        DartExecutor dart = FlutterHelper.sharedInstance().flutterEngine.getDartExecutor();
        // The first message must reset the Flutter state, and the last one must open the ranking
        // of quiz 2, taken from id=2.
        assertEquals("resetState", dart.sent.get(0).method);
        MethodCall last = dart.sent.get(dart.sent.size() - 1);
        assertEquals("openPage_quizResult", last.method);
        assertEquals("2", last.arguments);
    }
}
