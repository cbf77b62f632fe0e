/*
 * Robolectric tests of the search screens: each test starts the home screen with a plain or link
 * intent, uses its toolbar search field or a front-site link, and checks the SearchActivity that
 * follows. The small helpers build the home screen, reach the search field, wait until results are
 * shown, and read the book ids from the results adapter. Three tests read the screen that
 * startNext returns for the home screen's request; the suggestion test reads the started intent
 * directly.
 */
package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.BooksAdapter;
import com.ixdatix.culturebd.models.Book;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends JobTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its toolbar menu and views
     * exist when the helpers below look them up.
     */
    static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The search field is the action view of the toolbar's search menu item, so the menu must
     * already be built; findItem would return null otherwise.
     */
    static SearchView searchView(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * Waits until the content layout turns visible, so that no assertion reads the list before the
     * results arrive; it returns the same screen so that calls can be chained.
     */
    static SearchActivity shown(SearchActivity s) {
        waitUntil("the results", () -> s.findViewById(R.id.search_contentLayout).getVisibility() == View.VISIBLE);
        return s;
    }

    /**
     * The list view wraps its adapter in a HeaderViewListAdapter, so the BooksAdapter is reached
     * through getWrappedAdapter rather than by a direct cast.
     */
    static BooksAdapter results(SearchActivity s) {
        ListView list = s.findViewById(R.id.search_listview);
        return (BooksAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Ids come in the adapter source's order, so a list such as "[11, 15]" also checks the order
     * of the results.
     */
    static List<String> resultIds(SearchActivity s) {
        List<String> ids = new ArrayList<>();
        for (Book b : results(s).getSource()) {
            ids.add(b.id);
        }
        return ids;
    }

    /** J23: typing lists suggestions from /suggest and one opens its screen; submitting shows the results. */
    @Test
    public void toolbarSearchSuggestsAndShowsResults() {
        SerieJobsTest.login();
        MainActivity main = main(new Intent(Intent.ACTION_MAIN));
        SearchView sv = searchView(main);
        // Passing false only fills the field, which asks for suggestions without submitting the
        // query.
        sv.setQuery("corsaires", false);
        CursorAdapter suggestions = sv.getSuggestionsAdapter();
        waitUntil("the suggestions", () -> suggestions.getCount() > 0);
        assertEquals("[Les Corsaires d'Azur]", shownTexts(suggestions.getView(0, null, null)).toString());
        SearchView.SearchAutoComplete field = sv.findViewById(androidx.appcompat.R.id.search_src_text);
        // Calls the field's item click listener directly with position 0, the first suggestion;
        // the null views are never checked by the assertions that follow.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SerieActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", -1));

        // Passing true submits the query, so the home screen asks for a SearchActivity.
        sv.setQuery("brumes", true);
        SearchActivity s = shown(startNext(main, SearchActivity.class));
        assertEquals("[11, 15]", resultIds(s).toString());
        View row = results(s).getView(0, null, s.findViewById(R.id.search_listview));
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookCell_actionInCollection).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookCell_actionWishlist).getVisibility());
        row.findViewById(R.id.bookCell_clicLayout).performClick();
        assertEquals(BookActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /** A search with no result shows the contribute link, which opens the site. */
    @Test
    public void noResultShowsContributeLink() {
        MainActivity main = main(new Intent(Intent.ACTION_MAIN));
        // The query "zzzz" is one the test expects to give no result.
        searchView(main).setQuery("zzzz", true);
        SearchActivity s = shown(startNext(main, SearchActivity.class));
        assertEquals(View.VISIBLE, s.findViewById(R.id.search_noresult_layout).getVisibility());
        s.findViewById(R.id.search_noresult2).performClick();
        assertEquals("https://frontsite.example/contribuer", shadowOf(s).getNextStartedActivity().getDataString());
    }

    /** J24: the route /search/query?... shows the titled list of GET /search/query. */
    @Test
    public void queryRouteShowsTitledList() {
        // A front-site link whose path is routed to the search screen, with the genre value
        // carried in its query part.
        MainActivity main = main(new Intent(Intent.ACTION_VIEW, Uri.parse("https://frontsite.example/search/query?genre=polar")));
        SearchActivity s = shown(startNext(main, SearchActivity.class));
        assertEquals("Genre : Polar", ((TextView) s.findViewById(R.id.search_label)).getText().toString());
        assertEquals("[21, 22, 23]", resultIds(s).toString());
    }

    /** A query value holding "=" or a quote keeps its whole query. */
    @Test
    public void queryValuesWithSpecialCharactersKeepTheQuery() {
        // In standard URL encoding, %20 is a space, %3D is "=" and %22 is a quote, so the title
        // value decodes to Lamotte = "polar", which the label must show whole.
        MainActivity main = main(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://frontsite.example/search/query?serie=2&title=Lamotte%20%3D%20%22polar%22")));
        SearchActivity s = shown(startNext(main, SearchActivity.class));
        assertEquals("Lamotte = \"polar\"", ((TextView) s.findViewById(R.id.search_label)).getText().toString());
        assertEquals("[21, 22, 23]", resultIds(s).toString());
    }
}
