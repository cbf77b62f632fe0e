/*
 * Tests of the sorts and filters of the list screens. They query the `Filters` model directly
 * against the database the app syncs for the demo account, and also check one sort reset on the
 * collection screen. `filters` builds a model with `init(mode, list, sortKey, sortValue)`, and
 * `shown` reads one column from its cursor in order. `albums` adds the rating operator, the rate
 * and any tags. Each test logs in first through `startLoggedIn`, so the lists are stored before
 * they are queried.
 */
package com.ixdatix.culturebd.models;

import android.database.Cursor;
import android.widget.Spinner;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.MyCollectionActivity;
import com.ixdatix.culturebd.activity.abs.MyItemActivity;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.controllers.myItems.FilterTopView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ixdatix.culturebd.activity.MyListsJobsTest.open;
import static com.ixdatix.culturebd.activity.MyListsJobsTest.serverSide;
import static com.ixdatix.culturebd.activity.MyListsJobsTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sorts and filters of the list screens, on the demo account's lists as the app syncs them. */
public class FiltersTest extends JobTestBase {

    /**
     * The list codes passed to `init`.
     */
    static final int COLLEC = 1, WISH = 2;

    static Filters filters(int mode, int list, int sortKey, int sortValue) {
        Filters f = new Filters();
        f.init(mode, list, sortKey, sortValue);
        return f;
    }

    static List<String> shown(Filters f, String column) {
        List<String> out = new ArrayList<>();
        // A fresh cursor starts before its first row, so `moveToNext` visits every row; it is
        // closed once read.
        Cursor c = f.getCursor();
        while (c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex(column)));
        }
        c.close();
        return out;
    }

    static List<String> albums(int list, int sortKey, int sortValue, int rateOp, int rate, String... tags) {
        Filters f = filters(Filters.MODE_ALBUM, list, sortKey, sortValue);
        // With no tags given, null is passed, so no tag filter applies.
        f.setAlbumFilters(rateOp, rate, tags.length == 0 ? null : new ArrayList<>(Arrays.asList(tags)));
        return shown(f, "TITLE");
    }

    @Test
    public void albumsSortedByTitleOrRatingAndFilteredByRatingAndTags() {
        startLoggedIn(open(""));
        // Sort value 1 is descending: titles run T, M, then Î.
        assertEquals(Arrays.asList("Le Trésor englouti", "Le Mystère du canal", "L'Île aux brumes"), albums(COLLEC, 1, 1, 0, 0));
        // own rating first, unrated albums after it in tome order
        assertEquals(Arrays.asList("L'Île aux brumes", "Le Mystère du canal", "Le Trésor englouti"), albums(COLLEC, 2, 1, 0, 0));
        // the wishlist sorts and filters on the press rating
        assertEquals(Arrays.asList("La Révolte des mousses", "Les Enfants des étoiles"), albums(WISH, 2, 0, 0, 0));
        assertEquals(Collections.singletonList("Les Enfants des étoiles"), albums(WISH, 0, 0, 3, 4));
        assertEquals(Collections.singletonList("L'Île aux brumes"), albums(COLLEC, 0, 0, 1, 4));
        // every chosen tag must be on the album, which is listed once
        assertEquals(Collections.singletonList("L'Île aux brumes"), albums(COLLEC, 0, 0, 0, 0, "favori", "dédicace"));
        // No album carries both tags, so the result is empty.
        assertEquals(Collections.emptyList(), albums(COLLEC, 0, 0, 0, 0, "favori", "prêté"));
    }

    @Test
    public void seriesFilteredByStatusAndCompletion() throws Exception {
        MyCollectionActivity coll = startLoggedIn(open(""));
        // Albums 22 and 23 are added on the server side; the refresh then syncs them, bringing a
        // second serie into the collection.
        serverSide(cb -> WSManager.sharedInstance().addToCollection(coll, Arrays.asList("22", "23"), cb));
        UserManager.sharedInstance().refreshUserAsync(coll);
        waitUntil("the sync", () -> !UserManager.updating);

        // Sort value 1 lists the names in descending order, and with all five flags on, both
        // series appear.
        Filters all = filters(Filters.MODE_SERIE, COLLEC, 0, 1);
        all.setSerieFilters(true, true, true, true, true);
        assertEquals(Arrays.asList("Les Corsaires d'Azur", "Inspecteur Lamotte"), shown(all, "NAME"));
        Filters done = filters(Filters.MODE_SERIE, COLLEC, 0, 0);
        done.setSerieFilters(false, false, true, true, true);
        assertEquals(Collections.singletonList("Les Corsaires d'Azur"), shown(done, "NAME"));
        Filters complete = filters(Filters.MODE_SERIE, COLLEC, 0, 0);
        complete.setSerieFilters(true, true, true, true, false);
        assertEquals(Collections.singletonList("Inspecteur Lamotte"), shown(complete, "NAME"));
        Filters missing = filters(Filters.MODE_SERIE, COLLEC, 0, 0);
        missing.setSerieFilters(true, true, true, false, true);
        assertEquals(Collections.singletonList("Les Corsaires d'Azur"), shown(missing, "NAME"));

        // albums sorted in descending order, then the switch to series: the sort shown and the one applied both start again
        ((Spinner) coll.findViewById(R.id.myItemFilter_spinner2)).setSelection(1);
        // The second selector switches the screen from albums to series.
        coll.findViewById(R.id.myItemFilter_selectorBut2).performClick();
        // `filterTopView` is private to `MyItemActivity`, so reflection reaches the model that
        // applies the sort.
        Field top = MyItemActivity.class.getDeclaredField("filterTopView");
        top.setAccessible(true);
        assertEquals(0, ((Spinner) coll.findViewById(R.id.myItemFilter_spinner2)).getSelectedItemPosition());
        // An ascending sort by name shows that the applied sort went back to its first entry too.
        assertTrue(((FilterTopView) top.get(coll)).getFiltersModel().getOrderBy().startsWith("UPPER(DBMTSERIE.NAME) ASC"));
    }
}
