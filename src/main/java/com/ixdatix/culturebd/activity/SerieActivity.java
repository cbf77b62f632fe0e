/*
 * Shows one comic series: it works out which series to show from the launch intent, then either
 * fetches it from the web service by numeric id or shows a locally stored record by database id
 * and refreshes that record from the service in the background. Loading, error and content views
 * are switched by three small helpers. Once a Serie is ready, loadSerie builds the header and
 * footer controllers once and hands them the series, and the overview controller calls back
 * through the SerieOverViewDelegate methods to filter the album list or add missing albums in
 * bulk. Every list change follows one pattern: stop if UserManager returns an updating-error
 * dialog, show a waiting dialog, wrap the web call in syncStart/syncEnd, store the returned list
 * and timestamp, then refresh on the UI thread. A notification listener, registered in init and
 * removed in onDestroy, keeps the screen in step with book and follow-state changes made
 * elsewhere.
 */
package com.ixdatix.culturebd.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.adapter.BooksAdapter;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.FirebaseAnalyticsHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.MyToast;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.ParallaxedView.ParallaxListView;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.controllers.serie.DetailViewController;
import com.ixdatix.culturebd.controllers.serie.OverViewController;
import com.ixdatix.culturebd.dialogs.RefNotFoundDialog;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.MyCollectionItem;
import com.ixdatix.culturebd.models.MyReadItem;
import com.ixdatix.culturebd.models.MyWishlistItem;
import com.ixdatix.culturebd.models.Serie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SerieActivity extends SubActivity implements OverViewController.SerieOverViewDelegate, BooksAdapter.BookAdapterDelegate {

    /**
     * Read from the "openedFrom" extra and passed to OverViewController. bookadapter_actionDisplay
     * checks the collection and readlist values to decide which list entry a tapped book opens
     * from.
     */
    public static final int OPENED_FROM_NOTHING = 0;
    public static final int OPENED_FROM_COLLEC = 1;
    public static final int OPENED_FROM_WISHLIST = 2;
    public static final int OPENED_FROM_READLIST = 3;

    /**
     * Web-service id of the series, or -1 when neither "id" nor "composed" supplied one. reload
     * only refetches when this is above -1.
     */
    private int param_id;
    /**
     * Local database id. It is only used when param_id is still -1 after the intent has been read.
     */
    private long param_db_id;
    private String param_name;
    private int openedFrom;
    private Serie serie;
    /**
     * Background refresh started by completeDBFromWS. Each of its callbacks sets it back to null,
     * and finish or a new refresh cancels it first.
     */
    private Call ws_running_call;

    /**
     * Three views that are never visible together. setLoadingScreen, setErrorScreen and
     * setContentScreen each show one of them plus the inherited noConnectionView state.
     */
    private View
            loadingView,
            contentView;
    private ParallaxListView listView;

    /**
     * Both are created on the first loadSerie call and reused after that, so null here means
     * content has never been shown.
     */
    private OverViewController overViewController;
    private DetailViewController detailViewController;

    /**
     * Created on the first reloadAlbums call. Later calls reuse it by swapping its source unless a
     * rebuild is forced.
     */
    private BooksAdapter adapter;
    /**
     * Kept in a field so onDestroy can remove the same listener instance it registered.
     */
    private MTNotificationCenter.MTNotificationCenterDelegate serieListener;

    /**
     * Defaults that make an intent without extras behave as "nothing to load". loadIntent
     * overwrites all three values.
     */
    public SerieActivity() {
        param_id = -1;
        param_db_id = -1;
        openedFrom = OPENED_FROM_NOTHING;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serie_activity);

        // init must run before loadIntent, because loadIntent can switch screens at once and those
        // helpers use the views looked up in init.
        init();
        loadIntent(getIntent());
    }

    @Override
    public void finish() {
        // Only a call that has started and is not already cancelled is cancelled. This way a late
        // refresh result is not applied while the screen is closing.
        if (null != ws_running_call && ws_running_call.isExecuted() && !ws_running_call.isCanceled())
        {
            ws_running_call.cancel();
            ws_running_call = null;
        }
        super.finish();
    }

    @Override
    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);

        // Each missing extra falls back to -1 or OPENED_FROM_NOTHING, so the checks below can test
        // for values above -1.
        param_id = intent.getIntExtra("id", -1);
        param_db_id = intent.getLongExtra("db_id", -1);
        param_name = intent.getStringExtra("title");
        openedFrom = intent.getIntExtra("openedFrom", OPENED_FROM_NOTHING);

        String num_composed = intent.getStringExtra("composed");
        // "composed" is only decoded when no explicit "id" was given. An explicit id always wins
        // over a composed one.
        if (null != num_composed && param_id == -1) {
            param_id = PCRouter.getIdFromUrlComposed(num_composed);
        }

        // Precedence: web id first, then database id, else the error screen. For example, id -1, a
        // composed value decoding to 57, and db_id 12 load series 57 from the web and ignore
        // db_id.
        if (param_id > -1) {
            load(param_id);
            return;
        }
        if (param_db_id > -1) {
            loadFromDB(param_db_id);
            return;
        }

        setErrorScreen();
    }

    private void track() {
        // Logs "view_item" with the series id and name. It runs on every loadSerie call, so a
        // background refresh that falls back to loadSerie logs the view again.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", serie.id);
        bundle.putString("item_name", serie.name);
        FirebaseAnalyticsHelper.logEventIfSafe("view_item", bundle);
    }

    @Override
    protected void init() {
        super.init();

        loadingView  = findViewById(R.id.loading_layout);
        // noConnectionView is a field inherited from the base activity; it is assigned here so the
        // screen helpers can toggle it.
        noConnectionView  = findViewById(R.id.noConnection_layout);
        contentView = findViewById(R.id.serie_contentLayout);
        listView = findViewById(R.id.serie_parallaxListView);

        // 7: a book was updated, 8: a serie was updated
        MTNotificationCenter.sharedInstance().addListener(serieListener = new MTNotificationCenter.MTNotificationCenterDelegate() {
            @Override
            public void mtnotificationCenter_notify(int notification_id, Object sender) {
                // Both branches act only when the sender's series id equals this screen's series
                // id exactly. A null local series, or a null or empty id on either side, makes the
                // notification a no-op.
                switch (notification_id) {
                    case AppNotification.BOOK_DB_STATE_UPDATED:
                        if (sender instanceof Book) {
                            Book book = (Book) sender;
                            boolean ok = true;
                            // A book with no oeuvre, or an oeuvre with no series, cannot belong to
                            // this screen and is skipped.
                            if (null == book.oeuvre || null == book.oeuvre.serie) {
                                ok = false;
                            } else if (null == serie
                                    || Utils.isNullOrEmpty(book.oeuvre.serie.id)
                                    || Utils.isNullOrEmpty(serie.id)) {
                                ok = false;
                            } else if (book.oeuvre.serie.id.compareTo(serie.id) != 0) {
                                ok = false;
                            }

                            if (ok) {
                                // Reloads album data from the current Serie and redraws the
                                // overview. Nothing is fetched from the network.
                                refreshSerie();
                            }
                        }
                        break;
                    case AppNotification.SERIE_FOLLOW_STATE_CHANGED:
                        if (sender instanceof Serie) {
                            Serie new_serie = (Serie) sender;
                            boolean ok = true;

                            if (null == serie || Utils.isNullOrEmpty(new_serie.id) || Utils.isNullOrEmpty(serie.id)) {
                                ok = false;
                            } else if (new_serie.id.compareTo(serie.id) != 0) {
                                ok = false;
                            }

                            if (ok) {
                                // Only the follow flag is copied from the sender, so the rest of
                                // the locally loaded series data is kept. The overview's follow
                                // control is then updated to match.
                                serie.is_followed = new_serie.is_followed;
                                overViewController.updateFollowSerie(serie.is_followed);
                            }
                        }
                        break;
                }
            }
        }, new int[] {AppNotification.BOOK_DB_STATE_UPDATED, AppNotification.SERIE_FOLLOW_STATE_CHANGED});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener with the same two notification ids used in init, so the shared
        // center stops delivering to this destroyed screen.
        MTNotificationCenter.sharedInstance().removeListener(serieListener, new int[] {AppNotification.BOOK_DB_STATE_UPDATED, AppNotification.SERIE_FOLLOW_STATE_CHANGED});
    }

    //load

    private void loadFromDB(long db_id) {
        // The Serie built from the database id is kept even when no record loads. completeDBFromWS
        // below needs it for getId, and always runs so the cached copy is checked against the
        // service.
        serie = new Serie(db_id);
        serie.loadAlbumsData();
        // If a cached record exists it is shown at once. Otherwise the error screen stays up until
        // the web refresh possibly supplies data.
        if (serie.recordLoaded()) {
            loadSerie();
        }
        else {
            setErrorScreen();
        }

        completeDBFromWS();
    }

    private void updateSerieData(Serie new_db_data) {
        // An update is triggered if the album count strings differ ignoring case, or if the albums
        // strings differ in length. For example, cached count "12" and fresh "13" trigger an
        // update. Same count and same-length albums text are treated as unchanged even if their
        // contents differ.
        if (Utils.notNullString(serie.serie_album_count).compareToIgnoreCase(new_db_data.serie_album_count) != 0 || Utils.notNullString(serie.albums).length() != new_db_data.albums.length())
        {
            serie.setAlbums(new_db_data.albums);
            serie.serie_album_count = new_db_data.serie_album_count;
            // The new albums and count are saved locally before any view is told, so screens
            // reacting to the notification below read the saved data.
            serie.full_save();

            if (null != overViewController) {
                overViewController.updateSerie(serie);
            }
            // Broadcast so other screens showing the user's books can reload after the stored
            // series changed.
            MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);

            // Without a cached record the error screen is still up and no controller exists yet.
            if (null != overViewController) refreshSerie(); else loadSerie();
        }
    }

    private void completeDBFromWS() {
        // Only one background refresh runs at a time: any earlier one is cancelled before a new
        // request is issued.
        if (null != ws_running_call) {
            ws_running_call.cancel();
            ws_running_call = null;
        }
        ws_running_call = WSManager.sharedInstance().getSerie(this, serie.getId(), new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and server errors are silent here: whatever screen is already
                // up, cached content or the error screen, stays as it is.
                ws_running_call = null;
            }

            @Override
            public void onError(Call call, Response response) {
                ws_running_call = null;
            }

            @Override
            public void onSuccess(Call call, Response response) {
                ws_running_call = null;
                JSONObject response_json = WSManager.getResponseJson(response);
                // A body that does not parse as JSON is ignored, the same as a failure.
                if (null == response_json) {
                    return;
                }

                JSONObject data_json = Utils.getNullableJsonObject(response_json, "data");
                if (null != data_json) {
                    // The fresh series is parsed and its album data derived on the callback
                    // thread. Only the comparison and view updates in updateSerieData are posted
                    // to the UI thread.
                    Serie new_db_data = new Serie();
                    new_db_data.loadFromJsonObject(data_json);
                    new_db_data.loadAlbumsData();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSerieData(new_db_data);
                        }
                    });
                }
            }
        });
    }

    private void load(final int id) {
        // The loading screen is shown before the request. Every failing path below ends on
        // setErrorScreen or the not-found dialog, run on the UI thread.
        setLoadingScreen();
        WSManager.sharedInstance().getSerie(this, id, new WSCallback() {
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
                JSONObject response_json = WSManager.getResponseJson(response);
                if (null == response_json) {
                    // A missing or unreadable body reuses the onError path, so it also ends on the
                    // error screen.
                    onError(call, response);
                    return;
                }

                JSONObject data_json = Utils.getNullableJsonObject(response_json, "data");
                if (null != data_json) {
                    // A successful response replaces the current Serie object completely before
                    // loadSerie draws it.
                    serie = new Serie();
                    serie.loadFromJsonObject(data_json);
                    serie.loadAlbumsData();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadSerie();
                        }
                    });
                }
                else {
                    //check 404
                    try {
                        // Without "data", the body's "status" decides the outcome. 404 opens the
                        // not-found dialog; any other status, or no readable status
                        // (JSONException), shows the error screen.
                        int status = response_json.getInt("status");
                        if (status == 404) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayNotFound();
                                }
                            });
                        }
                        else {
                            onError(call, response);
                        }
                    } catch (JSONException e) {
                        onError(call, response);
                    }
                }
            }
        });
    }

    private void displayNotFound() {
        // The dialog is skipped when the activity is already finishing, since it could not be
        // shown on a closing window. Its callback goes back out of the screen.
        if (!isFinishing()) {
            new RefNotFoundDialog(this, () -> onBackPressed()).show();
        }
    }

    private void setLoadingScreen() {
        // Loading and error hide the content with INVISIBLE rather than GONE, so the list keeps
        // its layout space while hidden.
        noConnectionView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void setErrorScreen() {
        showNoConnectionView();
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void setContentScreen() {
        noConnectionView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void reload() {
        super.reload();
        // Only a screen opened with a web id refetches. One opened by database id alone does
        // nothing here beyond the base reload.
        if (param_id > -1) {
            load(param_id);
        }
    }

    private void refreshSerie() {
        // Requires overViewController, that is, loadSerie must have run. Album data is re-derived
        // from the current Serie object and the overview redraws from it.
        serie.loadAlbumsData();
        overViewController.refreshSerie();
    }

    private void loadSerie() {
        track();
        setContentScreen();

        // The controllers are created only on the first call, so later calls (for example from
        // updateSerieData) do not add duplicate header or footer views. Both are still given the
        // current Serie every time.
        if (null == overViewController) {
            // Passing this as the delegate routes the overview's filter and add-all actions to the
            // serieOverviewDel_ methods below.
            overViewController = new OverViewController(this, openedFrom, this);
            listView.addMixedHeaderView(overViewController.view, overViewController.parallax);
        }
        if (null == detailViewController) {
            detailViewController = new DetailViewController(this);
            listView.addFooterView(detailViewController.view);
        }

        overViewController.load(serie);
        detailViewController.load(serie);
    }

    //SerieOverViewDelegate

    @Override
    public void serieOverviewDel_reloadAlbums(int filter) {
        // 0: all, 1: collection, 2: wishlist, 3: readlist
        switch (filter) {
            case 0:
                overViewController.setAlbumsTitle(R.string.serie_books_separator_title);
                break;
            case 1:
                overViewController.setAlbumsTitle(R.string.serie_books_separator_title_collection);
                break;
            case 2:
                overViewController.setAlbumsTitle(R.string.serie_books_separator_title_wishlist);
                break;
            case 3:
                overViewController.setAlbumsTitle(R.string.serie_books_separator_title_readlist);
                break;
        }

        // A filter outside 0–3 leaves the previous title and, through getBooks, shows an empty
        // list. The adapter is reused rather than rebuilt.
        ArrayList<Book> displayed_list = getBooks(filter);
        reloadAlbums(displayed_list, false);
    }

    @Override
    public void serieOverviewDel_allInCollection(List<String> ids) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", serie.id);
        bundle.putString("item_name", serie.name);
        FirebaseAnalyticsHelper.logEventIfSafe("add_serie_missing_album_to_collection", bundle);


        Context context = this;
        // A non-null dialog means user data cannot be changed right now. Returning before
        // syncStart keeps syncStart and syncEnd paired.
        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(this);
        if (null != dialog) {
            displayDialogOnMainThread(dialog);
            return;
        }

        showWaitingDialog();
        // From here each outcome calls syncEnd exactly once: false on failure, server error or bad
        // body, and true after the returned list is stored.
        UserManager.sharedInstance().syncStart();

        WSManager.sharedInstance().addToCollection(this, ids, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                // The HTTP status code alone is shown as the message of the server-error dialog.
                displayDialogOnMainThread(context.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject response_json = WSManager.getResponseJson(response);

                try {
                    // A missing body is turned into a JSONException so it is reported through the
                    // same network-error dialog as a malformed one.
                    if (response_json == null) throw new JSONException("no JSON body");
                    // The response carries the user's collection items in "data" and a sync marker
                    // in "timestamp". Both are handed to UserManager before sync is marked
                    // successful.
                    ArrayList<MyCollectionItem> collection = MyCollectionItem.parseData(response_json.getJSONArray("data"));
                    UserManager.sharedInstance().updateMyCollectionItems(collection);
                    UserManager.sharedInstance().setCollectionLastSync(context, response_json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    // View work is posted to the UI thread: close the waiting dialog, show the
                    // toast, then redraw the series with the new flags.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();

                            if (ids.size() > 1) {
                                MyToast.makeText(context, String.format(context.getString(R.string.books_collec_added), ids.size()), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                MyToast.makeText(context, R.string.book_collec_added, Toast.LENGTH_SHORT).show();
                            }

                            refreshSerie();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }
            }
        });
    }

    @Override
    public void serieOverviewDel_allInReadlist(List<String> ids) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", serie.id);
        bundle.putString("item_name", serie.name);
        FirebaseAnalyticsHelper.logEventIfSafe("add_serie_missing_album_to_readlist", bundle);

        Context context = this;
        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(this);
        if (null != dialog) {
            displayDialogOnMainThread(dialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();

        // All missing ids go in one request; the toast text depends on whether more than one id
        // was sent.
        WSManager.sharedInstance().addToRead(this, ids, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject response_json = WSManager.getResponseJson(response);

                try {
                    if (response_json == null) throw new JSONException("no JSON body");
                    ArrayList<MyReadItem> readlist = MyReadItem.parseData(response_json.getJSONArray("data"));
                    UserManager.sharedInstance().updateMyReadItems(readlist);
                    UserManager.sharedInstance().setReadLastSync(context, response_json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();

                            if (ids.size() > 1) {
                                MyToast.makeText(context, String.format(context.getString(R.string.books_read_added), ids.size()), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                MyToast.makeText(context, R.string.book_read_added, Toast.LENGTH_SHORT).show();
                            }

                            refreshSerie();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }
            }
        });
    }

    @Override
    public void serieOverviewDel_allInWishlist(List<String> ids) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", serie.id);
        bundle.putString("item_name", serie.name);
        FirebaseAnalyticsHelper.logEventIfSafe("add_serie_missing_album_to_wishlist", bundle);

        Context context = this;
        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(this);
        if (null != dialog) {
            displayDialogOnMainThread(dialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();

        // All ids are sent in one list request to the wishlist endpoint.
        WSManager.sharedInstance().addToWishlist(this, ids, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject response_json = WSManager.getResponseJson(response);

                try {
                    if (response_json == null) throw new JSONException("no JSON body");
                    ArrayList<MyWishlistItem> wishlist = MyWishlistItem.parseData(response_json.getJSONArray("data"));
                    UserManager.sharedInstance().updateMyWishlistItems(wishlist);
                    UserManager.sharedInstance().setWishlistLastSync(context, response_json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();

                            if (ids.size() > 1) {
                                MyToast.makeText(context, String.format(context.getString(R.string.books_wishlist_added), ids.size()), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                MyToast.makeText(context, R.string.book_wishlist_added, Toast.LENGTH_SHORT).show();
                            }

                            refreshSerie();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }
            }
        });
    }

    private ArrayList<Book> getBooks(int filter) {
        // Filter 0 returns what serie.getBooks() returns, without copying it. Filters 1–3 build a
        // new list in series order with only the books whose matching flag is true. Any other
        // value yields an empty list.
        ArrayList<Book> result = null;
        if (filter == 0) {
            result = serie.getBooks();
        }
        else {
            result = new ArrayList<>();
            for (Book book : serie.getBooks())
            {
                // The filter value picks the flag, so a book in several lists is still added at
                // most once per pass.
                if (filter == 1 && book.isTrue(book.inCollection)) {
                    result.add(book);
                }
                else if (filter == 2 && book.isTrue(book.inWishlist)) {
                    result.add(book);
                }
                else if (filter == 3 && book.isTrue(book.inReadlist)) {
                    result.add(book);
                }
            }
        }
        return result;
    }

    //Reload

    private void reloadAlbums(ArrayList<Book> source, boolean byForce) {
        // A rebuild happens when forced or when no adapter exists yet; otherwise the existing
        // adapter gets the new source and is told to redraw.
        if (!byForce && null != adapter) {
            adapter.setSource(source);
            adapter.notifyDataSetChanged();
        }
        else {
            // The list is detached before the new adapter is attached, so the old adapter stops
            // serving rows.
            listView.setAdapter(null);
            adapter = new BooksAdapter(this, source, this);
            listView.setAdapter(adapter);
        }
    }

    //BookAdapterDelegate

    @Override
    public void bookadapter_actionDisplay(Book book) {
        // Picks the list entry a tapped book opens as. From the collection screen, a collected
        // book opens its collection item. From the readlist screen, a collection item wins over a
        // read item. Otherwise a wishlist item is tried, and finally the plain book page.
        PCRouter.PCResponse response = null;
        if (openedFrom == OPENED_FROM_COLLEC && book.isTrue(book.inCollection)) {
            long idWithOeuvreId = MyCollectionItem.findIdWithOeuvreId(book.oeuvre_id);
            // -1 means no local item matches the oeuvre id. The code then falls through to the
            // wishlist check and the plain book route.
            if (idWithOeuvreId > -1) {
                response = PCRouter.sharedInstance().toBook(idWithOeuvreId, BookActivity.OPENED_FROM_COLLEC);
            }
        }
        else if (openedFrom == OPENED_FROM_READLIST) {
            // Example: opened from the read list, a book both collected and read with collection
            // item 42 opens collection item 42 in collection mode.
            if (book.isTrue(book.inCollection)) {
                long idWithOeuvreId = MyCollectionItem.findIdWithOeuvreId(book.oeuvre_id);
                if (idWithOeuvreId > -1) {
                    response = PCRouter.sharedInstance().toBook(idWithOeuvreId, BookActivity.OPENED_FROM_COLLEC);
                }
            }
            else if (book.isTrue(book.inReadlist)) {
                long idWithOeuvreId = MyReadItem.findIdWithOeuvreId(book.oeuvre_id);
                if (idWithOeuvreId > -1) {
                    response = PCRouter.sharedInstance().toBook(idWithOeuvreId, BookActivity.OPENED_FROM_READLIST);
                }
            }
        }

        // Applies whatever openedFrom is, whenever no earlier branch produced a route.
        if (null == response && book.isTrue(book.inWishlist)) {
            long idWithOeuvreId = MyWishlistItem.findIdWithOeuvreId(book.oeuvre_id);
            if (idWithOeuvreId > -1) {
                response = PCRouter.sharedInstance().toBook(idWithOeuvreId, BookActivity.OPENED_FROM_WISHLIST);
            }
        }

        if (null == response) {
            response = PCRouter.sharedInstance().toBook(book);
        }

        response.navigateFromActivity(this);
    }

    @Override
    public void bookadapter_actionAddInCollec(Book book) {
        actionAddToCollection(book);
    }

    @Override
    public void bookadapter_actionAddInWishlist(Book book) {
        actionAddToWishlist(book);
    }

    @Override
    public void bookadapter_actionAddInReadlist(Book book) {
        actionAddToReadlist(book);
    }

    @Override
    public void bookadapter_actionRemoveFromCollec(Book book) {
        // Local collection entries are matched by oeuvre id. With exactly one, it is removed. With
        // several, it is unclear which copy to remove, so an error dialog is shown. With none,
        // nothing happens.
        List<Long> ids = MyCollectionItem.findIdsWithOeuvreId(book.oeuvre_id);
        if (ids.size() == 1) {
            removeFromCollection(book, ids.get(0));
        }
        else if (ids.size() > 1) {
            displayDialogOnMainThread(getString(R.string.error_title), getString(R.string.error_tooManyAlbumInCollec_forOeuvre));
        }
    }

    @Override
    public void bookadapter_actionRemoveFromWish(Book book) {
        // Same rule as collection removal, over the wishlist entries for this oeuvre.
        List<Long> ids = MyWishlistItem.findIdsWithOeuvreId(book.oeuvre_id);
        if (ids.size() == 1) {
            removeFromWishlist(book, ids.get(0));
        }
        else if (ids.size() > 1) {
            displayDialogOnMainThread(getString(R.string.error_title), getString(R.string.error_tooManyAlbumInWishlist_forOeuvre));
        }
    }

    @Override
    public void bookadapter_actionRemoveFromReadlist(Book book) {
        // Read-list entries are matched by book id rather than oeuvre id. A book without an id
        // cannot be matched, so only a short error toast is shown.
        if (Utils.isNullOrEmpty(book.id)) {
            MyToast.makeText(this, R.string.error_title, Toast.LENGTH_SHORT).show();
            return;
        }

        // Exactly one match is removed; several show an error dialog; none does nothing.
        List<Long> ids = MyReadItem.findIdsWithBookId(book.id);
        if (ids.size() == 1) {
            removeFromReadlist(book, ids.get(0));
        }
        else if (ids.size() > 1) {
            displayDialogOnMainThread(getString(R.string.error_title), getString(R.string.error_tooManyAlbumInReadlist_forBookId));
        }
    }

    //actions

    private void removeFromWishlist(Book book, long db_item_id) {
        // Logs the removal before the updating check, so the event is logged even when the removal
        // is refused.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("remove_from_wishlist", bundle);

        Context context = this;
        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(this);
        if (null != dialog) {
            displayDialogOnMainThread(dialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();

        // The local item id is sent as a decimal string. The server answers with the updated
        // wishlist, which is stored like in the add flows.
        WSManager.sharedInstance().removeFromWishlist(this, db_item_id + "", new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject response_json = WSManager.getResponseJson(response);

                try {
                    if (response_json == null) throw new JSONException("no JSON body");
                    ArrayList<MyWishlistItem> wishlist = MyWishlistItem.parseData(response_json.getJSONArray("data"));
                    UserManager.sharedInstance().updateMyWishlistItems(wishlist);
                    UserManager.sharedInstance().setWishlistLastSync(context, response_json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            // A confirmation toast is shown, then the series is redrawn so the
                            // book's wishlist flag reflects the stored list.
                            MyToast.makeText(context, R.string.book_wishlist_removed, Toast.LENGTH_SHORT).show();
                            refreshSerie();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }
            }
        });
    }

    private void removeFromCollection(Book book, long db_item_id) {
        // Same flow as wishlist removal, against the collection, using the single collection item
        // found for the book's oeuvre.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("remove_from_collection", bundle);

        Context context = this;
        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(this);
        if (null != dialog) {
            displayDialogOnMainThread(dialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();

        // The response's collection items and timestamp replace the local sync state through
        // UserManager.
        WSManager.sharedInstance().removeFromCollection(this, db_item_id + "", new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject response_json = WSManager.getResponseJson(response);

                try {
                    if (response_json == null) throw new JSONException("no JSON body");
                    ArrayList<MyCollectionItem> collection = MyCollectionItem.parseData(response_json.getJSONArray("data"));
                    UserManager.sharedInstance().updateMyCollectionItems(collection);
                    UserManager.sharedInstance().setCollectionLastSync(context, response_json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(context, R.string.book_collec_removed, Toast.LENGTH_SHORT).show();
                            refreshSerie();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }
            }
        });
    }

    private void removeFromReadlist(Book book, long db_item_id) {
        // Same flow as wishlist removal, against the read list, using the single read item found
        // by book id.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("remove_from_readlist", bundle);

        Context context = this;
        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(this);
        if (null != dialog) {
            displayDialogOnMainThread(dialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();

        // The response's read items and read-list timestamp are stored through UserManager.
        WSManager.sharedInstance().removeFromRead(this, db_item_id + "", new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject response_json = WSManager.getResponseJson(response);

                try {
                    if (response_json == null) throw new JSONException("no JSON body");
                    ArrayList<MyReadItem> readlist = MyReadItem.parseData(response_json.getJSONArray("data"));
                    UserManager.sharedInstance().updateMyReadItems(readlist);
                    UserManager.sharedInstance().setReadLastSync(context, response_json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(context, R.string.book_read_removed, Toast.LENGTH_SHORT).show();
                            refreshSerie();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }
            }
        });
    }

    private void addToCollection(List<String> ids) {
        Context context = this;
        // The count is captured here so the toast inside the callback knows whether one or several
        // books were added.
        int books_count = ids.size();
        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(this);
        if (null != dialog) {
            displayDialogOnMainThread(dialog);
            return;
        }
        // An empty list returns quietly, after the updating check and before the waiting dialog or
        // syncStart, so nothing needs undoing.
        if (books_count <= 0) {
            return;
        }

        showWaitingDialog();
        WSCallback callback = new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject response_json = WSManager.getResponseJson(response);

                try {
                    if (response_json == null) throw new JSONException("no JSON body");
                    ArrayList<MyCollectionItem> collection = MyCollectionItem.parseData(response_json.getJSONArray("data"));
                    UserManager.sharedInstance().updateMyCollectionItems(collection);
                    UserManager.sharedInstance().setCollectionLastSync(context, response_json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();

                            // One book uses the single-book message; more use the plural format
                            // with the count. For example, 3 ids give the plural text formatted
                            // with 3.
                            MyToast.makeText(context, (books_count == 1 ? getString(R.string.book_collec_added) : String.format(getString(R.string.books_collec_added), books_count)), Toast.LENGTH_SHORT).show();

                            refreshSerie();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }
            }
        };

        // syncStart runs only after the callback exists and just before the request. One id uses
        // the single-id endpoint, several use the list endpoint.
        UserManager.sharedInstance().syncStart();
        if (books_count == 1) {
            WSManager.sharedInstance().addToCollection(this, ids.get(0), callback);
        }
        else {
            WSManager.sharedInstance().addToCollection(this, ids, callback);
        }
    }

    private void actionAddToCollection(final Book book) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("add_to_collection", bundle);

        // The tome number of the chosen book; only positive tomes below it count as earlier
        // volumes below.
        int book_nb = book.getInt(book.tome);
        List<String> collection = new ArrayList<>();
        List<Integer> tome_lst = new ArrayList<>();
        collection.add(book.id);

        // when nothing of the serie is in the collection yet, offer to add the previous volumes too
        boolean done = false;
        // The earlier-volumes prompt is only considered when none of the series is collected yet
        // and the chosen book is past tome 1.
        int count = serie.inCollectionCount;
        if (count == 0 && book_nb > 1) {
            for (Book serie_book : serie.getBooks()) {
                int tome = serie_book.getInt(serie_book.tome);
                // Books with no positive tome, or a tome at or above the chosen one, are skipped.
                // Only the first book seen for each tome number is added, so variants of the same
                // tome are not all proposed.
                if (tome > 0 && tome < book_nb) {
                    if (!tome_lst.contains(tome)) {
                        collection.add(serie_book.id);
                        tome_lst.add(tome);
                    }
                }
            }

            // Example: adding tome 4 of a series with tomes 1, 2, 2, 3 and 5 gathers the chosen
            // book plus one book each for tomes 1, 2 and 3. That is 4 ids, nb is 3, and the prompt
            // gets "s" and "3".
            done = collection.size() > 1;

            if (done) {
                int nb = collection.size() - 1;

                // Yes sends the chosen book together with the earlier volumes. No sends only the
                // chosen book. Closing the dialog without a button adds nothing.
                new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme_AlertDialog))
                        .setIcon(R.drawable.ic_zoo_logo)
                        .setTitle(R.string.warning_wouldYouAddPreviousAlbum_title)
                        .setMessage(String.format(getString(R.string.warning_wouldYouAddPreviousAlbum), nb > 1 ? "s" : "", nb > 1 ? "" + nb : ""))
                        .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addToCollection(collection);
                            }
                        })
                        .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addToCollection(Collections.singletonList(book.id));
                            }
                        })
                        .show();
            }
        }

        // Covers every case without a prompt: series already partly collected, tome 1 or lower, or
        // no earlier tomes found. Only the chosen book is added.
        if (!done) {
            addToCollection(Collections.singletonList(book.id));
        }
    }

    private void actionAddToWishlist(Book book) {
        // Single-book wishlist add. It follows the same check, waiting dialog and sync bracketing
        // as the collection flows.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("add_to_wishlist", bundle);

        Context context = this;
        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(this);
        if (null != dialog) {
            displayDialogOnMainThread(dialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();

        // The server returns the updated wishlist and timestamp, which are stored before the
        // UI-thread toast and redraw.
        WSManager.sharedInstance().addToWishlist(this, book.id, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject response_json = WSManager.getResponseJson(response);

                try {
                    if (response_json == null) throw new JSONException("no JSON body");
                    ArrayList<MyWishlistItem> wishlist = MyWishlistItem.parseData(response_json.getJSONArray("data"));
                    UserManager.sharedInstance().updateMyWishlistItems(wishlist);
                    UserManager.sharedInstance().setWishlistLastSync(context, response_json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(context, R.string.book_wishlist_added, Toast.LENGTH_SHORT).show();
                            refreshSerie();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }
            }
        });
    }

    private void actionAddToReadlist(Book book) {
        // Single-book read-list add, following the same pattern as the wishlist add.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("add_to_readlist", bundle);

        Context context = this;
        AlertDialog dialog = UserManager.sharedInstance().getUpdatingErrorDialog(this);
        if (null != dialog) {
            displayDialogOnMainThread(dialog);
            return;
        }

        showWaitingDialog();
        UserManager.sharedInstance().syncStart();


        // The returned read items and read-list timestamp are stored before the confirmation toast
        // and redraw.
        WSManager.sharedInstance().addToRead(this, book.id, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.sharedInstance().syncEnd(false);
                displayDialogOnMainThread(context.getString(R.string.error_title_server), response.code() + "");
            }

            @Override
            public void onSuccess(Call call, Response response) {
                JSONObject response_json = WSManager.getResponseJson(response);

                try {
                    if (response_json == null) throw new JSONException("no JSON body");
                    ArrayList<MyReadItem> readlist = MyReadItem.parseData(response_json.getJSONArray("data"));
                    UserManager.sharedInstance().updateMyReadItems(readlist);
                    UserManager.sharedInstance().setReadLastSync(context, response_json.getString("timestamp"));
                    UserManager.sharedInstance().syncEnd(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(context, R.string.book_read_added, Toast.LENGTH_SHORT).show();
                            refreshSerie();
                        }
                    });
                } catch (JSONException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }
            }
        });
    }

    @Override
    protected String getScreenName() {
        // Fixed screen label returned for this activity.
        return "Serie";
    }
}
