/*
 * Base screen for the user's own book lists. It shows rows from a database cursor chosen by the
 * filter bar, grouped by series or listed book by book. onCreate checks the login, lets the
 * subclass build the layout, adds a result-count header and runs a first load with the filter
 * view's current model. Filter changes and book-update notifications all go through load, which
 * replaces the shared cursor field and closes the old one. Row, series and tag clicks from the
 * adapters become router navigation or a tag filter, and getOpenedFrom decides which list the
 * target is opened from.
 */
package com.ixdatix.culturebd.activity.abs;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.MyAbstractAdapter;
import com.ixdatix.culturebd.adapter.MyItemAdapter;
import com.ixdatix.culturebd.adapter.MyItemBySerieAdapter;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.controllers.myItems.FilterTopView;
import com.ixdatix.culturebd.models.Filters;
import com.ixdatix.culturebd.models.MyCollectionItem;
import com.ixdatix.culturebd.models.MyReadItem;
import com.ixdatix.culturebd.models.MyWishlistItem;
import com.ixdatix.culturebd.models.db.DB_Mt_Serie;

public abstract class MyItemActivity extends SubActivity
        implements MyAbstractAdapter.MyCollectionAdapterDelegate, FilterTopView.FiltersTopViewDelegate {

    /**
     * Saved scroll position: the adapter index of the first visible row (the header counts as
     * index 0) and that row's pixel offset below the list's top padding.
     */
    protected int mem_index;
    protected int mem_top;

    protected TextView noBook;
    protected TextView resultCountLabel;
    protected ListView listview;

    protected LinearLayout updatingLayout;
    protected TextView updatingLabel;

    protected FilterTopView filterTopView;

    /**
     * Cursor behind the current adapter; this activity owns it, and closes it when getCursor
     * replaces it and in onDestroy.
     */
    protected Cursor cursor;

    protected MTNotificationCenter.MTNotificationCenterDelegate notificationListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the close, so the layout setup and first load below still run in
        // this call.
        if (!UserManager.sharedInstance().isLogged(this)) {
            // user is not logged
            PCRouter.sharedInstance().toConnection(false).navigateFromActivity(this);
            finish();
        }

        // Subclasses must assign listview, noBook, updatingLayout, updatingLabel and filterTopView
        // by the time init() returns, because the lines below and load() use them at once.
        setContentView(getLayoutRes());
        init();
        // The header holds the result-count label that load() fills, and it is added before load()
        // sets any adapter.
        View header = View.inflate(this, R.layout.list_result_header, null);
        resultCountLabel = header.findViewById(R.id.label);
        listview.addHeaderView(header);
        listview.setFastScrollEnabled(true);

        // loadIntent runs first so a subclass can apply intent extras before the first query.
        loadIntent(getIntent());
        load(filterTopView.getFiltersModel());

        manageUpdatingLayout();
    }

    protected abstract int getLayoutRes();

    protected abstract int getOpenedFrom();

    protected abstract int getSearchMode();

    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from three book-update codes; NOTIF_USER_BOOK_UPDATING_PROGRESS, although
        // handled below, is not in this list.
        MTNotificationCenter.sharedInstance().removeListener(notificationListener, new int[]{AppNotification.NOTIF_USER_BOOK_UPDATE_FAILED, AppNotification.NOTIF_USER_BOOK_UPDATED, AppNotification.NOTIF_USER_BOOK_START_UPDATE});
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    protected void saveScrollPosition() {
        mem_index = listview.getFirstVisiblePosition();
        View v = listview.getChildAt(0);
        // Example: the first visible row is partly scrolled off with getTop() = -30 and the top
        // padding is 0, so mem_top = -30 and restoring puts the row back 30 px above the top. On
        // an empty list the offset is 0.
        mem_top = (v == null) ? 0 : (v.getTop() - listview.getPaddingTop());
    }

    protected void restoreScrollPosition() {
        listview.setSelectionFromTop(mem_index, mem_top);
    }

    public void onNotificationReceived(final int id) {
        // runOnUiThread is called here from the UI thread, so load()'s own runOnUiThread runs at
        // once, and restoreScrollPosition acts on the new adapter, which would otherwise reset the
        // scroll to the top.
        runOnUiThread(() -> {
            switch (id) {
                case AppNotification.NOTIF_USER_BOOK_UPDATED: {
                    manageUpdatingLayout();
                    saveScrollPosition();
                    load(filterTopView.getFiltersModel());
                    restoreScrollPosition();
                }
                break;
                case AppNotification.NOTIF_USER_BOOK_UPDATE_FAILED:
                case AppNotification.NOTIF_USER_BOOK_START_UPDATE:
                case AppNotification.NOTIF_USER_BOOK_UPDATING_PROGRESS: {
                    manageUpdatingLayout();
                }
                break;
            }
        });
    }

    protected void manageUpdatingLayout() {
        // The banner is visible only while UserManager.updating is set, and its label shows
        // updating_progress appended to the sync text.
        updatingLayout.setVisibility((UserManager.updating) ? View.VISIBLE : View.GONE);
        if (UserManager.updating) {
            updatingLabel.setText(String.format("Synchronisation%s...", UserManager.updating_progress));
        }
    }

    protected void load(final Filters filter) {
        // Replaces the whole adapter rather than swapping its cursor; setAdapter(null) detaches
        // the old adapter first. Example: a cursor of 5 rows hides noBook and formats
        // listResultHeader with 5; 0 rows shows noBook and clears the header text.
        runOnUiThread(() -> {
            final Cursor cursor = getCursor(filter);

            if (cursor.getCount() == 0) {
                noBook.setVisibility(View.VISIBLE);
                resultCountLabel.setText("");
            } else {
                noBook.setVisibility(View.GONE);
                String title = String.format(getString(R.string.listResultHeader), cursor.getCount());
                resultCountLabel.setText(title);
            }
            listview.setAdapter(null);
            CursorAdapter adapter;
            if (isSerieMode()) {
                adapter = new MyItemBySerieAdapter(this, cursor, filter, this, getOpenedFrom());
                listview.setAdapter(adapter);
            } else {
                adapter = new MyItemAdapter(this, cursor, filter, this, getOpenedFrom());
                listview.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        });
    }

    private boolean isSerieMode() {
        // Mode 1 groups rows by series; any other mode lists single books.
        return filterTopView.getSelectedMode() == 1;
    }

    private Cursor getCursor(final Filters filter) {
        // The previous cursor is closed before the new query, and the new one is kept in the field
        // so the next call or onDestroy can close it.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = filter.getCursor();
        return cursor;
    }

    @Override
    public void adapter_onclic(final String item_id, final String second_item_id) {
        // Example: opened from the read list with item_id "7" and second_item_id "42" opens book
        // 42 as if from the collection. With an empty second id, book 7 opens from the read list.
        // If no id gives a value above -1, nothing happens.
        int opened_from = getOpenedFrom();
        long collection_item_id = -1;
        if (opened_from == OPENED_FROM_READLIST && !Utils.isNullOrEmpty(second_item_id)) {
            // Item was come from read list. Check if item is in collection
            collection_item_id = Utils.parseLong(second_item_id, -1);
            if (collection_item_id > -1) {
                opened_from = OPENED_FROM_COLLEC;
            }
        }
        if (collection_item_id == -1) {
            collection_item_id = Utils.parseLong(item_id, -1);
        }

        if (collection_item_id > -1) {
            PCRouter.sharedInstance().toBook(collection_item_id, opened_from).navigateFromActivity(this);
        }
    }

    @Override
    public void adapter_onclicSerie(final String dbid, final String cbd_id, final int type) {
        // A normal series opens the series page. A one-shot is looked up by cbd_id in the list
        // matching the origin, and with no matching origin the id stays -1 and nothing opens.
        if (type == DB_Mt_Serie.TYPE_NORMAL) {
            // ITEM IS A SERIE
            final long serie_id = Utils.parseLong(dbid, -1);
            PCRouter.sharedInstance().toSerie(serie_id, getOpenedFrom()).navigateFromActivity(this);
        } else if (type == DB_Mt_Serie.TYPE_ONESHOT) {
            // ITEM IS A BOOK WITHOUT SERIE
            long collection_item_id = -1;
            if (getOpenedFrom() == OPENED_FROM_COLLEC) {
                collection_item_id = MyCollectionItem.findIdWithOeuvreId(cbd_id);
            } else if (getOpenedFrom() == OPENED_FROM_WISHLIST) {
                collection_item_id = MyWishlistItem.findIdWithOeuvreId(cbd_id);
            } else if (getOpenedFrom() == OPENED_FROM_READLIST) {
                collection_item_id = MyReadItem.findIdWithOeuvreId(cbd_id);
            }

            if (collection_item_id > -1) {
                PCRouter.sharedInstance().toBook(collection_item_id, getOpenedFrom()).navigateFromActivity(this);
            }
        } else {
            Toast.makeText(this, "type unknow", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void adapter_onclicOnTag(final String label) {
        // Empty labels and clicks before the filter view exists are ignored.
        if (!Utils.isNullOrEmpty(label) && filterTopView != null) {
            runOnUiThread(() -> {
                filterTopView.filterOnTag(label);
            });
        }
    }

    @Override
    protected int getSuggestionMode() {
        return getSearchMode();
    }


    @Override
    public void filtersTopView_onModeChange(Filters filter) {
        // A mode change also switches the adapter type, because load() reads the selected mode
        // through isSerieMode().
        load(filter);
    }

    @Override
    public void filtersTopView_onFilterChange(Filters filter) {
        load(filter);
    }

    @Override
    public void filtersTopView_resync() {
        UserManager.sharedInstance().refreshUserAsync(this);
    }

}
