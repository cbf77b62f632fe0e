package com.ixdatix.culturebd.controllers.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.Suggest;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Drives the toolbar search view of R.menu.main. In web mode (0) the typed text asks the server
 * for suggestions (books, series, authors), listed under the field; picking one opens its screen.
 * Submitting a text opens the search screen in the controller's mode: 0 searches the catalogue,
 * 1, 2 and 3 the local collection, wishlist and read list.
 */
public class SuggestionController implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    public static final int MODE_WEB = 0;
    public static final int MODE_COLLECTION = 1;
    public static final int MODE_WISHLIST = 2;
    public static final int MODE_READLIST = 3;

    /** Suggestions are asked from this many typed characters on. */
    private static final int MIN_SUGGEST_LENGTH = 3;

    private static final String COLUMN_TEXT = "text";
    private static final String COLUMN_ICON = "icon";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_SUGGEST_ID = "suggest_id";
    private static final String[] COLUMNS = {BaseColumns._ID, COLUMN_TEXT, COLUMN_ICON, COLUMN_TYPE, COLUMN_SUGGEST_ID};

    private static final String TYPE_BOOK = "book";
    private static final String TYPE_SERIE = "serie";

    private Activity activity;
    private int mode;
    private MenuItem searchItem;
    private SearchView searchView;
    private SimpleCursorAdapter suggestionsAdapter;
    /** The text the latest suggest request was sent for; older replies are dropped. */
    private String pendingQuery;

    public SuggestionController(Activity activity, Menu menu) {
        this(activity, menu, MODE_WEB);
    }

    public SuggestionController(Activity activity, Menu menu, int mode) {
        this.activity = activity;
        this.mode = mode;
        init(menu);
    }

    private void init(Menu menu) {
        searchItem = menu.findItem(R.id.action_search);
        if (searchItem == null) {
            return;
        }

        View actionView = searchItem.getActionView();
        if (!(actionView instanceof SearchView)) {
            return;
        }

        searchView = (SearchView) actionView;
        searchView.setQueryHint(activity.getString(getDefaultHintRes()));
        searchView.setOnQueryTextListener(this);

        if (mode == MODE_WEB) {
            // The suggestion rows show the suggestion's icon and text.
            suggestionsAdapter = new SimpleCursorAdapter(activity,
                    android.R.layout.activity_list_item,
                    null,
                    new String[]{COLUMN_ICON, COLUMN_TEXT},
                    new int[]{android.R.id.icon, android.R.id.text1},
                    0) {
                @Override
                public void changeCursor(Cursor cursor) {
                    // The field's own filter hands back the cursor it read before a reply
                    // replaced (and closed) it; that stale cursor is ignored.
                    if (cursor != null && cursor.isClosed()) {
                        return;
                    }
                    super.changeCursor(cursor);
                }
            };
            searchView.setSuggestionsAdapter(suggestionsAdapter);
            searchView.setOnSuggestionListener(this);
        }
    }

    private int getDefaultHintRes() {
        switch (mode) {
            case MODE_COLLECTION:
                return R.string.searchbar_placeholder_collec;
            case MODE_WISHLIST:
                return R.string.searchbar_placeholder_wishlist;
            case MODE_READLIST:
                return R.string.searchbar_placeholder_read;
            default:
                return R.string.searchbar_placeholder_web;
        }
    }

    public void setSearchViewHint(String hint) {
        if (searchView != null) {
            searchView.setQueryHint(hint);
        }
    }

    //************************
    // SEARCH VIEW
    //************************

    @Override
    public boolean onQueryTextSubmit(String query) {
        String text = query != null ? query.trim() : "";
        if (text.length() == 0) {
            return true;
        }

        closeSearch();
        PCRouter.sharedInstance().toSearchText(text, mode).navigateFromActivity(activity);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (mode != MODE_WEB || suggestionsAdapter == null) {
            return false;
        }

        final String text = newText != null ? newText.trim() : "";
        if (text.length() < MIN_SUGGEST_LENGTH) {
            pendingQuery = null;
            showSuggestions(new ArrayList<Suggest>());
            return true;
        }

        if (text.equals(pendingQuery)) {
            return true;
        }

        pendingQuery = text;
        WSManager.sharedInstance().suggest(activity, text, new WSCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject json = WSManager.getResponseJson(response);
                if (json == null) {
                    return;
                }

                final ArrayList<Suggest> suggests = Suggest.parseData(Utils.getNullableJsonObject(json, "data"));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply for a text the user has since changed is dropped.
                        if (text.equals(pendingQuery)) {
                            showSuggestions(suggests);
                        }
                    }
                });
            }

            @Override
            public void onError(Call call, Response response) {
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException exception) {
            }
        });

        return true;
    }

    /**
     * Must run on the UI thread. The adapter closes the previous cursor.
     */
    private void showSuggestions(ArrayList<Suggest> suggests) {
        if (activity.isFinishing() || suggestionsAdapter == null) {
            return;
        }

        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        long rowId = 0;
        for (Suggest suggest : suggests) {
            if (Utils.isNullOrEmpty(suggest.text)) {
                continue;
            }
            cursor.addRow(new Object[]{rowId++, suggest.text, suggest.getIconRes(), suggest.type, suggest.id});
        }

        suggestionsAdapter.changeCursor(cursor);
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        Cursor cursor = suggestionsAdapter != null ? suggestionsAdapter.getCursor() : null;
        if (cursor == null || !cursor.moveToPosition(position)) {
            return true;
        }

        String text = cursor.getString(cursor.getColumnIndex(COLUMN_TEXT));
        String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
        String suggestId = cursor.getString(cursor.getColumnIndex(COLUMN_SUGGEST_ID));

        PCRouter.PCResponse response = getResponse(type, suggestId, text);
        if (response != null) {
            closeSearch();
            response.navigateFromActivity(activity);
        }
        return true;
    }

    /**
     * A book opens its sheet and a series its page, both by id. An author has no screen of its
     * own, so its name is searched in the catalogue. Null when the id is not a number.
     */
    private PCRouter.PCResponse getResponse(String type, String suggestId, String text) {
        int id = Utils.parseInt(suggestId, -1);

        if (TYPE_BOOK.equals(type)) {
            return id > -1 ? PCRouter.sharedInstance().toBook(id) : null;
        }
        if (TYPE_SERIE.equals(type)) {
            return id > -1 ? PCRouter.sharedInstance().toSerie(id) : null;
        }
        if (!Utils.isNullOrEmpty(text)) {
            return PCRouter.sharedInstance().toSearchText(text, MODE_WEB);
        }
        return null;
    }

    /**
     * Empties the field and folds the search view back into its toolbar icon, so coming back to
     * this screen shows the toolbar as it was.
     */
    private void closeSearch() {
        pendingQuery = null;
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        // A collapsible item folds the search view itself; otherwise it is iconified here.
        boolean collapsed = searchItem != null && searchItem.collapseActionView();
        if (!collapsed && searchView != null) {
            searchView.setIconified(true);
        }
    }
}
