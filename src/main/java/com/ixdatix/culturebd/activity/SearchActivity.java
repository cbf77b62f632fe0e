/*
 * Shows the books that match a search, taken either from the web service or from the user's local
 * collection, wishlist or readlist tables. `loadIntent` copies the intent extras into the
 * `param_*` fields and calls `load`, which sets the title views and then branches on `param_mode`.
 * Web mode sends an asynchronous `WSManager` request and hands the parsed books, on the UI thread,
 * to `loadData` and a `BooksAdapter`. The local modes run a raw SQL query on the Sugar database,
 * keep the cursor in a field and show it through a `MyItemAdapter`. Taps and add or remove actions
 * come back through the two adapter delegate interfaces; each action request is wrapped in
 * `UserManager.syncStart`/`syncEnd` and ends with `refreshList`, which acts according to the
 * adapter currently held in `adapter`.
 */
package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.adapter.BooksAdapter;
import com.ixdatix.culturebd.adapter.MyAbstractAdapter;
import com.ixdatix.culturebd.adapter.MyItemAdapter;
import com.ixdatix.culturebd.components.FirebaseAnalyticsHelper;
import com.ixdatix.culturebd.components.MyToast;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.BookQuery;
import com.ixdatix.culturebd.models.MyCollectionItem;
import com.ixdatix.culturebd.models.MyReadItem;
import com.ixdatix.culturebd.models.MyWishlistItem;
import com.ixdatix.culturebd.models.db.DB_Mt_Serie;
import com.orm.SugarContext;
import com.orm.SugarDb;
import com.orm.util.SugarCursor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both delegate interfaces because web results use `BooksAdapter` and local results use
 * `MyItemAdapter`, and both call back into this activity.
 */
public class SearchActivity extends SubActivity implements MyAbstractAdapter.MyCollectionAdapterDelegate, BooksAdapter.BookAdapterDelegate {
    /**
     * Values for the `"mode"` intent extra. `load()`, `getScreenName()`, `getOpenedFrom()` and
     * `getSuggestionMode()` all branch on or return them.
     */
    public static final int MODE_WEB = 0 ;
    public static final int MODE_COLLECTION = 1;
    public static final int MODE_WISHLIST = 2;
    public static final int MODE_READLIST = 3;

    private ListView listView;
    private View loadingView, contentView, noResult;
    private TextView searchTitle, resultCountLabel, searchLabel;
    /**
     * The adapter currently attached to `listView`: a `BooksAdapter` after a web load, a
     * `MyItemAdapter` after a local load. `refreshList()` decides what to do from its runtime
     * type.
     */
    private BaseAdapter adapter;

    /**
     * Filled by `loadIntent` from the intent extras. Any of them is null when its extra is absent,
     * and `load()` may replace an empty `param_searchTitle` with a generated one.
     */
    private String param_query, param_searchtype, param_text, param_searchTitle = null;
    private int param_mode = MODE_WEB;

    /**
     * A single cursor shared by the three local loaders. Each loader closes the previous cursor
     * before replacing it, and `onDestroy()` closes the last one.
     */
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // `init()` must run before `loadIntent()`, because `load()` writes into the views and the
        // header label that `init()` looks up.
        init();
        loadIntent(getIntent());
    }

    @Override
    protected String getScreenName() {
        // The suffix depends on the mode. For example, `MODE_WISHLIST` yields "Search - in
        // wishlist", while `MODE_WEB` or any value without a case yields plain "Search".
        String type = "";
        switch (param_mode) {
            case MODE_WEB:
                break;
            case MODE_COLLECTION:
                type = " - in collection";
                break;
            case MODE_WISHLIST:
                type = " - in wishlist";
                break;
            case MODE_READLIST:
                type = " - in readlist";
                break;
        }
        return "Search" + type;
    }

    @Override
    protected void onDestroy() {
        // The adapter no longer reads the cursor once the activity is destroyed, so any still-open
        // local query result is released here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);
        intent.getStringExtra("origin");

        // Each extra is read again on every call, so a new intent fully replaces the previous
        // search parameters before `load()` runs.
        param_query = intent.getStringExtra("request-query");
        param_searchtype = intent.getStringExtra("searchtype");
        param_text = intent.getStringExtra("text");
        param_searchTitle = intent.getStringExtra("searchTitle");
        param_mode = intent.getIntExtra("mode", MODE_WEB);

        // The search is started before the analytics event is logged. The event values are the
        // same fields and can be null when the extras were missing.
        load();

        // Firebase analytics
        Bundle params = new Bundle();
        // Logs the standard search event with the free text, the raw request query and the title
        // as separate parameters.
        params.putString(FirebaseAnalytics.Param.SEARCH_TERM, param_text);
        params.putString("search_query", param_query);
        params.putString("search_title", param_searchTitle);
        FirebaseAnalyticsHelper.logEventIfSafe(FirebaseAnalytics.Event.SEARCH, params);
    }

    @Override
    protected void init() {
        super.init();


        loadingView = findViewById(R.id.loading_layout);
        contentView = findViewById(R.id.search_contentLayout);

        searchTitle = findViewById(R.id.search_title);
        searchLabel = findViewById(R.id.search_label);

        listView = findViewById(R.id.search_listview);
        noResult = findViewById(R.id.search_noresult_layout);

        TextView contrib = findViewById(R.id.search_noresult2);
        contrib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contribution link is built from the web front URL followed by a path taken
                // from a string resource, and it opens in an external viewer.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WSManager.getFrontUrl()+getString(R.string.URL_contributeToCBD_DB)));
                startActivity(browserIntent);
            }
        });

        // config header
        LayoutInflater inflater = (LayoutInflater) SearchActivity.this
                .getSystemService(SearchActivity.this.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent because the `ListView` owns it once added. It
        // holds the label that every loader fills with the result count.
        View headerView = inflater.inflate(R.layout.list_result_header, null);
        resultCountLabel = headerView.findViewById(R.id.label);

        // The header is added here, before `load()` sets any adapter, so every later `setAdapter`
        // call keeps it above the rows.
        listView.addHeaderView(headerView);
    }

    /**
     * Each of the three screen methods sets all three views, so only one of loading, error or
     * content is visible at a time.
     */
    private void setLoadingScreen() {
        noConnectionView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void setErrorScreen() {
        // The error state reuses the no-connection view from `SubActivity` rather than a separate
        // error layout.
        showNoConnectionView();
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void setContentScreen() {
        noConnectionView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void load() {

        // `defaultTitle` stays null unless a request query is present. Only in that case does the
        // per-mode label below use the search title instead of the mode's default string.
        String defaultTitle = null;
        setLoadingScreen();

        // When no title was passed, one is built from the search text. For example, searchtype
        // "text" and text "Tintin" give «Tintin»; if either value is missing, the title is the
        // empty string.
        if (Utils.isNullOrEmpty(param_searchTitle)) {
            param_searchTitle = getSearchTitle();
        }
        // With a request query the title goes in the label, otherwise in the title view
        if (!Utils.isNullOrEmpty(param_query)) {
            defaultTitle = param_searchTitle;
            searchTitle.setText("");
        } else {
            searchTitle.setText(param_searchTitle);
        }

        // Each mode shows its own default label resource and then starts its loader. A mode value
        // without a case loads nothing, so the loading screen stays visible.
        switch (param_mode){
            case MODE_WEB:
                searchLabel.setText(defaultTitle != null?defaultTitle:getString(R.string.search_title));
                load_web();
                break;
            case MODE_COLLECTION:
                searchLabel.setText(defaultTitle != null?defaultTitle:getString(R.string.search_title_collection));
                load_collection();
                break;
            case MODE_WISHLIST:
                searchLabel.setText(defaultTitle != null?defaultTitle:getString(R.string.search_title_wishlist));
                load_wishlist();
                break;
            case MODE_READLIST:
                searchLabel.setText(defaultTitle != null?defaultTitle:getString(R.string.search_title_readlist));
                load_readlist();
                break;
        }
    }

    private void load_web(){
        // Every view change in these callbacks is posted with `runOnUiThread`, so the callbacks
        // must not touch views directly.
        WSCallback wsCallback = new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setErrorScreen();
                    }
                });
            }

            @Override
            public void onError(Call call, Response response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setErrorScreen();
                    }
                });
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // The shape of the response is chosen by whether `param_query` is set. With a
                // query, the body is an object with success, data and title; otherwise only its
                // data array is read.
                if (!Utils.isNullOrEmpty(param_query)) {
                    // Request query
                    JSONObject json_request = WSManager.getResponseJson(response);
                    if (json_request != null) {
                        try {
                            // The label and list change only when the server reports success. If
                            // success is false or the JSON does not parse, the error screen is
                            // shown.
                            if (json_request.getBoolean("success")) {
                                // parse request
                                final JSONArray jsonArray = json_request.getJSONArray("data");
                                // The server-supplied title replaces the label set in `load()`;
                                // this happens only after a successful parse.
                                final String title = json_request.getString("title");
                                final ArrayList<Book> books = Book.parseData(jsonArray);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchLabel.setText(title);
                                        loadData(books);
                                    }
                                });
                            } else {
                                runOnUiThread(() -> setErrorScreen());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> setErrorScreen());
                        }
                    } else {
                        runOnUiThread(() -> setErrorScreen());
                    }
                } else {
                    // Request text
                    final ArrayList<Book> books = Book.parseData(WSManager.getResponseJsonArrayData(response));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData(books);
                        }
                    });
                }
            }
        };

        // Search text takes precedence over a request query. With searchtype "text" and non-empty
        // text, `getBookForSearchText` is called; any other searchtype shows the error screen at
        // once. With neither text nor query, the error screen is shown.
        if (!Utils.isNullOrEmpty(param_searchtype) && !Utils.isNullOrEmpty(param_text)) {
            switch(param_searchtype) {
                case "text":
                    WSManager.sharedInstance().getBookForSearchText(SearchActivity.this, param_text, wsCallback);
                    break;
                default:
                    setErrorScreen();
                    break;
            }
        } else if (!Utils.isNullOrEmpty(param_query)) {
            WSManager.sharedInstance().getBookByQuery(SearchActivity.this, param_query, wsCallback);
        } else {
            setErrorScreen();
        }
    }

    private void load_collection(){
        // The text is wrapped for a substring `LIKE` match; "tin" becomes "%tin%". The same
        // pattern is bound to both placeholders, so a row matches if either the book title or the
        // series name contains it.
        String pattern = "%" +param_text+ "%";
        // The inner join keeps only list items that have a book row. The left joins keep books
        // without an oeuvre or series, whose `SERIETITLE` is then NULL; in SQLite these sort first
        // under `ASC`. `DBBOOK.ID` is aliased to `_id`, the column name Android's `CursorAdapter`
        // expects.
        String query = "SELECT DBMYCOLLECTIONITEM.*, DBBOOK.ID as _id,  DBBOOK.TITLE, DBBOOK.TOME, DBBOOK.IMAGE160, DBBOOK.IMAGEORIGINAL, DBBOOK.RATEMINE, DBBOOK.RATEPRESS, " +
                "DBMTSERIE.NAME as SERIETITLE FROM DBMYCOLLECTIONITEM INNER JOIN DBBOOK on DBMYCOLLECTIONITEM.BOOKID = DBBOOK.ID " +
                "LEFT JOIN DBOEUVRE on DBBOOK.OEUVREID = DBOEUVRE.ID LEFT JOIN DBMTSERIE ON DBOEUVRE.SERIEID = DBMTSERIE.CBDID AND DBMTSERIE.TYPE = DBOEUVRE.TYPE " +
                "WHERE DBBOOK.TITLE like ? OR DBMTSERIE.NAME like ? ORDER BY DBMTSERIE.NAME ASC, DBBOOK.TITLE ASC";

        SQLiteDatabase db = getDB();
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        // Only one cursor field exists, so the previous one is closed before it is replaced. The
        // new cursor stays open while the adapter reads from it, and onDestroy() closes it.
        cursor = new SugarCursor(db.rawQuery(query, new String[]{pattern, pattern}));

        // The delegate is this activity, and the origin constant tells the adapter which list
        // these rows came from.
        MyItemAdapter adapter = new MyItemAdapter(this, cursor, null, this, SubActivity.OPENED_FROM_COLLEC);

        setContentScreen();
        // The query runs synchronously, so the count is known immediately. Zero rows show the
        // no-result layout and leave the header label empty.
        noResult.setVisibility(cursor.getCount() > 0 ? View.GONE : View.VISIBLE);

        this.adapter = adapter;
        listView.setAdapter(adapter);

        // The header text is the format resource filled with the row count, for example 3 rows
        // gives that string with 3. With zero rows it is cleared, so text from an earlier load
        // does not remain.
        resultCountLabel.setText(cursor.getCount() > 0 ? String.format(getString(R.string.listResultHeader), cursor.getCount() ) : "");
    }

    private void load_wishlist(){
        String pattern = "%" +param_text+ "%";
        // Identical to the collection query except that the rows come from the wishlist item
        // table.
        String query = "SELECT DBMYWISHLISTITEM.*, DBBOOK.ID as _id,  DBBOOK.TITLE, DBBOOK.TOME, DBBOOK.IMAGE160, DBBOOK.IMAGEORIGINAL, DBBOOK.RATEMINE, DBBOOK.RATEPRESS, " +
                "DBMTSERIE.NAME as SERIETITLE FROM DBMYWISHLISTITEM INNER JOIN DBBOOK on DBMYWISHLISTITEM.BOOKID = DBBOOK.ID " +
                "LEFT JOIN DBOEUVRE on DBBOOK.OEUVREID = DBOEUVRE.ID LEFT JOIN DBMTSERIE ON DBOEUVRE.SERIEID = DBMTSERIE.CBDID AND DBMTSERIE.TYPE = DBOEUVRE.TYPE " +
                "WHERE DBBOOK.TITLE like ? OR DBMTSERIE.NAME like ? ORDER BY DBMTSERIE.NAME ASC, DBBOOK.TITLE ASC";

        SQLiteDatabase db = getDB();
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        // The previous cursor is closed just above, so switching or reloading never leaves two
        // open.
        cursor = new SugarCursor(db.rawQuery(query, new String[]{pattern, pattern}));

        // Uses the wishlist origin so taps on these rows report that list.
        MyItemAdapter adapter = new MyItemAdapter(this, cursor, null, this, SubActivity.OPENED_FROM_WISHLIST);

        setContentScreen();
        noResult.setVisibility(cursor.getCount() > 0 ? View.GONE : View.VISIBLE);

        this.adapter = adapter;
        listView.setAdapter(adapter);

        resultCountLabel.setText(cursor.getCount() > 0 ? String.format(getString(R.string.listResultHeader), cursor.getCount() ) : "");
    }

    private void load_readlist(){
        String pattern = "%" +param_text+ "%";
        // Identical to the collection query except that the rows come from the read item table.
        String query = "SELECT DBMYREADITEM.*, DBBOOK.ID as _id,  DBBOOK.TITLE, DBBOOK.TOME, DBBOOK.IMAGE160, DBBOOK.IMAGEORIGINAL, DBBOOK.RATEMINE, DBBOOK.RATEPRESS, " +
                "DBMTSERIE.NAME as SERIETITLE FROM DBMYREADITEM INNER JOIN DBBOOK on DBMYREADITEM.BOOKID = DBBOOK.ID " +
                "LEFT JOIN DBOEUVRE on DBBOOK.OEUVREID = DBOEUVRE.ID LEFT JOIN DBMTSERIE ON DBOEUVRE.SERIEID = DBMTSERIE.CBDID AND DBMTSERIE.TYPE = DBOEUVRE.TYPE " +
                "WHERE DBBOOK.TITLE like ? OR DBMTSERIE.NAME like ? ORDER BY DBMTSERIE.NAME ASC, DBBOOK.TITLE ASC";

        SQLiteDatabase db = getDB();
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        cursor = new SugarCursor(db.rawQuery(query, new String[]{pattern, pattern}));

        // Uses the readlist origin so taps on these rows report that list.
        MyItemAdapter adapter = new MyItemAdapter(this, cursor, null, this, SubActivity.OPENED_FROM_READLIST);

        setContentScreen();
        noResult.setVisibility(cursor.getCount() > 0 ? View.GONE : View.VISIBLE);

        this.adapter = adapter;
        listView.setAdapter(adapter);

        resultCountLabel.setText(cursor.getCount() > 0 ? String.format(getString(R.string.listResultHeader), cursor.getCount() ) : "");
    }

    /**
     * Gets the open `SQLiteDatabase` by reading the private `sugarDb` field of the `SugarContext`
     * instance by reflection. The field name must match the library's. If the field is missing or
     * inaccessible, the stack trace is printed and null is returned.
     */
    private SQLiteDatabase getDB(){
        SQLiteDatabase db = null;
        // The SugarDb instance is private in SugarContext, so it is read by reflection

        Field DBfield = null;
        try {
            DBfield = SugarContext.getSugarContext().getClass().getDeclaredField("sugarDb");
            DBfield.setAccessible(true);
            SugarDb sugarDB = (SugarDb)DBfield.get(SugarContext.getSugarContext());
            db = sugarDB.getDB();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return db;
    }

    private String getSearchTitle() {
        String title = "";

        // Both the search type and the text are required; the title only ever shows the text,
        // never the type.
        if (Utils.isNullOrEmpty(param_searchtype) || Utils.isNullOrEmpty(param_text))
            return title;

        String wrapper = "«";
        title = wrapper + param_text + "»";

        return title;
    }

    /**
     * Shows a `BookQuery` by putting its title in the title view and its books through the same
     * path as a web result.
     */
    private void loadQuery(BookQuery query) {
        searchTitle.setText(query.title);
        loadData(query.books);
    }

    /**
     * Must run on the UI thread; `load_web` reaches it only through `runOnUiThread`. Each call
     * builds a new `BooksAdapter`, which replaces whatever adapter was attached before.
     */
    private void loadData(List<Book> books) {
        setContentScreen();

        noResult.setVisibility(books.size() > 0 ? View.GONE : View.VISIBLE);

        // Rows are shown in album-and-series title mode, and this activity receives their display
        // and add/remove actions.
        BooksAdapter adapter = new BooksAdapter(this, books, this, BooksAdapter.TITLE_MODE_ALBUM_SERIE);
        this.adapter = adapter;
        listView.setAdapter(adapter);

        resultCountLabel.setText(books.size() > 0 ? String.format(getString(R.string.listResultHeader), books.size() ) : "");
    }

    @Override
    protected int getSuggestionMode() {
        // Reports the current search source to `SubActivity` as one of the `MODE_*` values.
        return param_mode;
    }


    /**
     * Maps the search mode to the origin passed along when a book is opened. `MODE_WEB` and any
     * unmatched mode fall back to the collection origin.
     */
    public int getOpenedFrom(){
        int openFrom = SubActivity.OPENED_FROM_COLLEC;

        switch (param_mode){
            case MODE_COLLECTION:
                openFrom = SubActivity.OPENED_FROM_COLLEC;
                break;
            case MODE_WISHLIST:
                openFrom = SubActivity.OPENED_FROM_WISHLIST;
                break;
            case MODE_READLIST:
                openFrom = SubActivity.OPENED_FROM_READLIST;
                break;
        }

        return openFrom;
    }

    // MyCollectionAdapterDelegate
    @Override
    public void adapter_onclic(String item_id, String second_item_id) {
        // The item id must be numeric; `Long.parseLong` throws `NumberFormatException` otherwise.
        // The second id is not used.
        long id = Long.parseLong(item_id);
        PCRouter.sharedInstance().toBook(id, getOpenedFrom()).navigateFromActivity(this);
    }

    /**
     * Tag taps have no action on this screen.
     */
    @Override
    public void adapter_onclicOnTag(String genre_id) {
    }

    @Override
    public void adapter_onclicSerie(String dbid, String cbd_id, int type){
        // A normal series is opened by its local id, which falls back to -1 when it cannot be
        // parsed. A one-shot is opened as its book, found through the collection item that
        // references the oeuvre id. Any other type only shows a toast.
        if(type == DB_Mt_Serie.TYPE_NORMAL){
            long id = Utils.parseLong(dbid, -1);
            PCRouter.sharedInstance().toSerie(id).navigateFromActivity(this);
        }else if (type == DB_Mt_Serie.TYPE_ONESHOT){
            // cbdid = oeuvre.id
            long bookid = MyCollectionItem.findIdWithOeuvreId(cbd_id);
            PCRouter.sharedInstance().toBook(bookid, getOpenedFrom()).navigateFromActivity(this);
        }else{
            // type inconnu
            Toast.makeText(this, "type unknow", Toast.LENGTH_SHORT).show();
        }
    }

    // BookAdapterDelegate
    @Override
    public void bookadapter_actionDisplay(Book book) {
        // The router returns null when it cannot build a route for the book, and then nothing
        // happens.
        PCRouter.PCResponse route = PCRouter.sharedInstance().toBook(book);
        if(route != null) route.navigateFromActivity(this);
    }

    @Override
    public void bookadapter_actionAddInCollec(Book book) {
        // The three add actions forward directly to the shared add flows below, which handle the
        // request, the waiting dialog and the refresh.
        actionAddToCollection(book);
    }

    @Override
    public void bookadapter_actionAddInWishlist(Book book) {
        actionAddToWishlist(book);
    }

    @Override
    public void bookadapter_actionAddInReadlist(Book book) { actionAddToReadlist(book); }

    @Override
    public void bookadapter_actionRemoveFromCollec(Book book) {

        // Looks up the local wishlist/collection/readlist ids for this book. Exactly one match
        // sends the removal request with that local id. More than one match shows an error dialog.
        // No match does nothing. A book without an id only shows an error toast.
        if (!Utils.isNullOrEmpty(book.id)) {

            List<Long> result = MyCollectionItem.findIdsWithBookId(book.id);
            // Already in collection ?
            if (result.size() == 1) {
                // USER WANT TO REMOVE THIS ITEM FROM COLLECTION
                // => WSCALL
                removeFromCollection(book, result.get(0));
            } else if (result.size() > 1) {
                displayDialogOnMainThread(getString(R.string.error_title), getString(R.string.error_tooManyAlbumInCollec_forBookId));
            }
        } else {
            MyToast.makeText(this, R.string.error_title, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void bookadapter_actionRemoveFromWish(Book book) {

        if (!Utils.isNullOrEmpty(book.id)) {

            // Same rule as the collection removal: only a single local wishlist entry for the book
            // can be removed from here.
            List<Long> result = MyWishlistItem.findIdsWithBookId(book.id);
            // Already in wishlist ?
            if (result.size() == 1) {
                // USER WANT TO REMOVE THIS ITEM FROM WISHLIST
                // => WSCALL
                removeFromWishlist(book, result.get(0));
            } else if (result.size() > 1) {
                displayDialogOnMainThread(getString(R.string.error_title), getString(R.string.error_tooManyAlbumInWishlist_forBookId));
            }
        } else {
            MyToast.makeText(this, R.string.error_title, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void bookadapter_actionRemoveFromReadlist(Book book) {
        if (!Utils.isNullOrEmpty(book.id)) {

            // Same rule again for read items: one match removes, several show an error dialog,
            // none is ignored.
            List<Long> result = MyReadItem.findIdsWithBookId(book.id);
            // Already in readlist ?
            if (result.size() == 1) {
                // USER WANT TO REMOVE THIS ITEM FROM READLIST
                // => WSCALL
                removeFromReadlist(book, result.get(0));
            } else if (result.size() > 1) {
                displayDialogOnMainThread(getString(R.string.error_title), getString(R.string.error_tooManyAlbumInReadlist_forBookId));
            }
        } else {
            MyToast.makeText(this, R.string.error_title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Web results are refreshed in place. Every book's `inCollection`, `inWishlist` and
     * `inReadlist` is reset to an empty string, and the same list is set back on the adapter.
     * Local results are re-queried through `load()`, which also swaps the cursor and adapter.
     */
    private void refreshList() {
        if (adapter != null) {
            if (adapter instanceof BooksAdapter) {
                List<Book> books = ((BooksAdapter) adapter).getSource();
                // clear links of items
                for (int i = 0; i < books.size(); i++) {
                    books.get(i).inCollection = "";
                    books.get(i).inWishlist = "";
                    books.get(i).inReadlist = "";
                }
                ((BooksAdapter) adapter).setSource(books);
                adapter.notifyDataSetChanged();
            }else if (adapter instanceof MyItemAdapter){
                load();
            }
        }
    }

    /**
     * Each list action follows the same order: log the analytics event, then stop if `UserManager`
     * returns an updating-error dialog. Otherwise show the waiting dialog, call `syncStart`, and
     * send the request. Every callback path then calls `syncEnd` once, with true only after the
     * local items and sync timestamp have been stored.
     */
    private void removeFromWishlist(Book book, long id) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, book.id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("remove_from_wishlist", params);

        final SearchActivity act = SearchActivity.this;
        AlertDialog errorDialog = UserManager.sharedInstance().getUpdatingErrorDialog(act);
        if (errorDialog != null) {
            displayDialogOnMainThread(errorDialog);
            return;
        }

        showWaitingDialog();

        UserManager.sharedInstance().syncStart();
        // The local wishlist item id, not the book id, identifies the entry to remove; it is sent
        // as a string.
        WSManager.sharedInstance().removeFromWishlist(this, id + "", new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                // Network failures and non-success responses show different dialogs; the server
                // case puts the HTTP status code in the message.
                displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                final JSONObject json = WSManager.getResponseJson(response);
                try {
                    // A missing or unparsable body is turned into a `JSONException`, so it takes
                    // the same failure path as malformed JSON.
                    if (json == null) throw new JSONException("no JSON body");
                    ArrayList<MyWishlistItem> data = MyWishlistItem.parseData(json.getJSONArray("data"));
                    // The server returns the user's updated wishlist items, which are passed to
                    // `UserManager` before the timestamp is read. If `"timestamp"` is missing, the
                    // items are already updated when the catch block reports failure.
                    UserManager.sharedInstance().updateMyWishlistItems(data);
                    // update my stuff time
                    UserManager.sharedInstance().setWishlistLastSync(act, json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);
                    // end waiting
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread: the waiting dialog closes first, then the
                            // confirmation appears, then the visible results are refreshed to the
                            // new state.
                            dismissDialog();
                            MyToast.makeText(act, R.string.book_wishlist_removed, Toast.LENGTH_SHORT).show();
                            refreshList();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
                }
            }
        });
    }

    private void removeFromCollection(Book book, long id) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, book.id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("remove_from_collection", params);

        final SearchActivity act = SearchActivity.this;
        AlertDialog errorDialog = UserManager.sharedInstance().getUpdatingErrorDialog(act);
        if (errorDialog != null) {
            displayDialogOnMainThread(errorDialog);
            return;
        }

        showWaitingDialog();

        UserManager.sharedInstance().syncStart();
        // Same flow as the wishlist removal, with the local collection item id and the collection
        // sync timestamp.
        WSManager.sharedInstance().removeFromCollection(this, id + "", new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                final JSONObject json = WSManager.getResponseJson(response);
                try {
                    if (json == null) throw new JSONException("no JSON body");
                    ArrayList<MyCollectionItem> data = MyCollectionItem.parseData(json.getJSONArray("data"));
                    // The server returns the updated collection items, which are passed to
                    // `UserManager` before the collection timestamp is stored.
                    UserManager.sharedInstance().updateMyCollectionItems(data);
                    // update my stuff time
                    UserManager.sharedInstance().setCollectionLastSync(act, json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);
                    // end waiting
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(act, R.string.book_collec_removed, Toast.LENGTH_SHORT).show();
                            refreshList();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
                }
            }
        });
    }

    private void removeFromReadlist(Book book, long id) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, book.id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("remove_from_readlist", params);

        final SearchActivity act = SearchActivity.this;
        AlertDialog errorDialog = UserManager.sharedInstance().getUpdatingErrorDialog(act);
        if (errorDialog != null) {
            displayDialogOnMainThread(errorDialog);
            return;
        }

        showWaitingDialog();

        UserManager.sharedInstance().syncStart();
        // Same flow as the other removals, with the local read item id and the readlist sync
        // timestamp.
        WSManager.sharedInstance().removeFromRead(this, id + "", new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                final JSONObject json = WSManager.getResponseJson(response);
                try {
                    if (json == null) throw new JSONException("no JSON body");
                    ArrayList<MyReadItem> data = MyReadItem.parseData(json.getJSONArray("data"));

                    UserManager.sharedInstance().updateMyReadItems(data);
                    // update my stuff time
                    UserManager.sharedInstance().setReadLastSync(act, json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    // end waiting
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(act, R.string.book_read_removed, Toast.LENGTH_SHORT).show();
                            refreshList();
                        }
                    });
                } catch (JSONException | NullPointerException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
                }
            }
        });
    }

    private void actionAddToCollection(Book book) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, book.id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("add_to_collection", params);

        final SearchActivity act = SearchActivity.this;
        AlertDialog errorDialog = UserManager.sharedInstance().getUpdatingErrorDialog(act);
        if (errorDialog != null) {
            displayDialogOnMainThread(errorDialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();
        // Adding sends the book's own id, since no local list item exists yet; the removals send
        // the local item id instead.
        WSManager.sharedInstance().addToCollection(this, book.id, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                final JSONObject json = WSManager.getResponseJson(response);
                try {
                    if (json == null) throw new JSONException("no JSON body");
                    // The response carries the updated collection items, which are passed to
                    // `UserManager` before the timestamp is saved and the sync is marked
                    // successful.
                    ArrayList<MyCollectionItem> data = MyCollectionItem.parseData(json.getJSONArray("data"));
                    // update my collection
                    UserManager.sharedInstance().updateMyCollectionItems(data);
                    // update my stuff time
                    UserManager.sharedInstance().setCollectionLastSync(act, json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(act, R.string.book_collec_added, Toast.LENGTH_SHORT).show();
                            refreshList();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
                }
            }
        });
    }

    private void actionAddToWishlist(Book book) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, book.id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("add_to_wishlist", params);

        final SearchActivity act = SearchActivity.this;
        AlertDialog errorDialog = UserManager.sharedInstance().getUpdatingErrorDialog(act);
        if (errorDialog != null) {
            displayDialogOnMainThread(errorDialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();
        // Same add flow as the collection, sending the book id to the wishlist endpoint.
        WSManager.sharedInstance().addToWishlist(this, book.id, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                final JSONObject json = WSManager.getResponseJson(response);
                try {
                    if (json == null) throw new JSONException("no JSON body");
                    // The updated wishlist items from the response are passed to `UserManager`
                    // before the wishlist timestamp is stored.
                    ArrayList<MyWishlistItem> data = MyWishlistItem.parseData(json.getJSONArray("data"));
                    // update my wishlist
                    UserManager.sharedInstance().updateMyWishlistItems(data);
                    // update my stuff time
                    UserManager.sharedInstance().setWishlistLastSync(act, json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(act, R.string.book_wishlist_added, Toast.LENGTH_SHORT).show();
                            refreshList();
                        }
                    });
                } catch (JSONException e) {

                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
                }
            }
        });
    }

    private void actionAddToReadlist(Book book) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, book.id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("add_to_readlist", params);

        final SearchActivity act = SearchActivity.this;
        AlertDialog errorDialog = UserManager.sharedInstance().getUpdatingErrorDialog(act);
        if (errorDialog != null) {
            displayDialogOnMainThread(errorDialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();
        // Same add flow, sending the book id to the read endpoint.
        WSManager.sharedInstance().addToRead(this, book.id, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(act.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                final JSONObject json = WSManager.getResponseJson(response);
                try {
                    if (json == null) throw new JSONException("no JSON body");
                    // The updated read items from the response are passed to `UserManager` before
                    // the readlist timestamp is stored and the sync is marked successful.
                    ArrayList<MyReadItem> data = MyReadItem.parseData(json.getJSONArray("data"));
                    // update my readlist
                    UserManager.sharedInstance().updateMyReadItems(data);
                    // update my stuff time
                    UserManager.sharedInstance().setReadLastSync(act, json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(act, R.string.book_read_added, Toast.LENGTH_SHORT).show();
                            // The refresh runs after the toast so the list shows the updated
                            // membership. For local modes this re-runs the SQL query.
                            refreshList();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(act.getString(R.string.error_title_network), act.getString(R.string.error_network));
                }
            }
        });
    }

}
