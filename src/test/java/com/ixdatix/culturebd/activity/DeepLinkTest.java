package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.net.Uri;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The routes and redirects of MainActivity.registerUrlMap, as a push (extra paramOpenAction) or a tapped link (VIEW URI) gives them. */
public class DeepLinkTest extends JobTestBase {

    static final String FRONT = "https://frontsite.example";

    /** input, the screen it opens ("" = none: the home screen stays), then the extras it must carry. */
    static final String[][] ROUTES = {
            {"/album-bd/11-l-ile-aux-brumes", "BookActivity", "composed=11-l-ile-aux-brumes", "request-path=/album-bd/11-l-ile-aux-brumes"},
            {FRONT + "/album-bd/les-corsaires-d-azur/11-l-ile-aux-brumes", "BookActivity", "serie=les-corsaires-d-azur", "composed=11-l-ile-aux-brumes"},
            {"/album-bd/les-corsaires-d-azur/11-l-ile-aux-brumes/bande-annonce", "BookActivity", "composed=11-l-ile-aux-brumes", "action=bande-annonce"},
            {FRONT + "/manga/s/21-x/preview", "BookActivity", "action=preview"},
            {"/comics/31-y", "BookActivity", "composed=31-y"},
            {FRONT + "/ma-collection", "MyCollectionActivity", "request-path=/ma-collection"},
            {"/ma-wishlist", "MyWishlistActivity"},
            {FRONT + "/ma-wishlist/add?id=13", "BookActivity", "action=add", "request-query=id=13"},
            {"/search/query?genre=polar&new=1", "SearchActivity", "request-query=genre=polar&new=1"},
            {FRONT + "/search/competition/text/asteria", "SearchCompetitionActivity", "text=asteria"},
            {"/search/competition/query/list", "SearchCompetitionActivity", "query=list"},
            {FRONT + "/search/quiz/query/list", "SearchQuizActivity", "query=list"},
            {"/serie/1-les-corsaires-d-azur", "SerieActivity", "composed=1-les-corsaires-d-azur"},
            {FRONT + "/jeux-concours/2-concours-asteria", "CompetitionActivity", "composed=2-concours-asteria"},
            {"/quiz/1-quiz-des-corsaires", "QuizActivity", "composed=1-quiz-des-corsaires"},
            {FRONT + "/flt/wishlist-de?t=abc", "ZooFlutterActivity", "openPage=wishlist-de", "request-query=t=abc"},
            // redirects: the extras come from the route redirected to
            {"/index/quiz", "SearchQuizActivity", "query=list", "request-path=/search/quiz/query/list"},
            {FRONT + "/wishlist-de?t=abc", "ZooFlutterActivity", "openPage=wishlist-de", "request-query=t=abc"},
            {"/quiz/rank?id=1", "ZooFlutterActivity", "openPage=quizRank", "request-query=id=1", "request-path=/flt/quizRank"},
            // clean-up: showcase prefix, "/serie-N", "+" dropped, "%C2%A0" dropped, "$" read as "S"
            {"file:///android_asset/showcase/serie-1", "SerieActivity", "composed=1", "request-path=/serie/1"},
            {FRONT + "/serie/1-les+corsaires", "SerieActivity", "composed=1-lescorsaires"},
            {"/album-bd/11-l%C2%A0ile", "BookActivity", "composed=11-lile"},
            {FRONT + "/serie/3-a$teria", "SerieActivity", "composed=3-aSteria"},
            // nothing matches: a ":name" part does not span a "/"
            {"/serie/1/tome-2", ""},
            // nor does a link without a path
            {"mailto:info@site.example", ""},
    };

    static Intent extra(String action) {
        return new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.PARAM_OPEN_ACTION, action);
    }

    static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** At start-up (onCreate): a routed intent opens its screen; an unmatched one leaves the home screen. */
    @Test
    public void launchIntentOpensItsScreenOrLeavesHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, extra("/index/quiz")).setup().get();
        assertEquals(SearchQuizActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, view(FRONT + "/serie/2-inspecteur-lamotte")).setup().get();
        assertEquals("2-inspecteur-lamotte", shadowOf(main).getNextStartedActivity().getStringExtra("composed"));

        main = Robolectric.buildActivity(MainActivity.class, view(FRONT + "/auteur/4-jean-dupont")).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.findViewById(R.id.showcase_webview));
    }

    /** Each row handed to the running home screen: a site link as a VIEW intent's URI, a path as the extra paramOpenAction. */
    @Test
    public void eachRouteOpensItsScreenWithItsExtras() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        for (String[] row : ROUTES) {
            home.newIntent(row[0].startsWith(FRONT) ? view(row[0]) : extra(row[0]));
            Intent next = shadowOf(home.get()).getNextStartedActivity();
            if (row[1].isEmpty()) {
                assertNull(row[0], next);
                continue;
            }
            assertEquals(row[0], "com.ixdatix.culturebd.activity." + row[1], next.getComponent().getClassName());
            for (int i = 2; i < row.length; i++) {
                String[] kv = row[i].split("=", 2);
                assertEquals(row[0] + " " + kv[0], kv[1], next.getStringExtra(kv[0]));
            }
        }
    }
}
