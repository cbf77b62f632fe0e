/*
 * Shows the detail screen for one book. It works out which book to show from the intent extras, in
 * this order: a numeric id (from a composed route or the "book_id" extra), a local database
 * record, or an EAN. It fetches the book from the web service or the local record and rebuilds a
 * vertical stack of section controllers inside a scroll view. Three views stand for the loading,
 * error and content states, and reload repeats the last id or EAN fetch. A one-shot action from
 * the intent runs once after the sections are built. The buy and tag presentation flows open a
 * Flutter fragment that closes through the channel delegate callback.
 */
package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.FirebaseAnalyticsHelper;
import com.ixdatix.culturebd.components.FlutterHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.TutoManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.controllers.book.BandeAnnonceController;
import com.ixdatix.culturebd.controllers.book.BookLineController;
import com.ixdatix.culturebd.controllers.book.CategoryLineController;
import com.ixdatix.culturebd.controllers.book.CompleteInfoController;
import com.ixdatix.culturebd.controllers.book.MyInfoController;
import com.ixdatix.culturebd.controllers.book.OverViewController;
import com.ixdatix.culturebd.controllers.book.ReviewController;
import com.ixdatix.culturebd.controllers.book.SerieViewController;
import com.ixdatix.culturebd.controllers.book.TexterController;
import com.ixdatix.culturebd.dialogs.RefNotFoundDialog;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.BandeAnnonce;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.MyCollectionItem;
import com.ixdatix.culturebd.models.MyDBItem;
import com.ixdatix.culturebd.models.MyReadItem;
import com.ixdatix.culturebd.models.MyWishlistItem;

import io.flutter.embedding.android.FlutterFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the delegate for its section controllers and the Flutter channel, so taps inside
 * sections come back here to reload, navigate, notify or close the screen.
 */
public class BookActivity extends SubActivity implements OverViewController.OverViewDelegate, SerieViewController.BookSerieViewDelegate, BookLineController.BookLineDelegate,
        CategoryLineController.CategoryLineDelegate, MyInfoController.MyInfoDelegate, FlutterHelper.FlutterChannelDelegate {

    private int pendingAction = -1;
    /**
     * Set from the "openedFrom" extra. It picks which record type loadFromDB builds and whether
     * the my-info section is added. It also decides whether removing the book from that list
     * closes the screen.
     */
    private int openedFrom = OPENED_FROM_NOTHING;

    /**
     * Tag used to look up an already added Flutter fragment, so a second tap does not add another
     * one on top.
     */
    private static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";
    private FlutterFragment flutterFragment;

    private LinearLayout scrollContent;
    private NestedScrollView scrollView;
    private View contentView;
    private View loadingView;
    private View fragmentContainer;

    private SerieViewController serieViewController;
    private OverViewController overViewController;
    private TexterController resumeViewController;
    private CompleteInfoController completeInfoController;
    private BookLineController otherEditionsController;
    private BandeAnnonceController bandeAnnonceController;
    private MyInfoController myInfoController;
    private CategoryLineController relatedGameController;
    private ReviewController reviewController;

    private Call ws_running_call;
    private Book book;
    private MyDBItem dbitem;
    /**
     * When true, adding the book to the collection, wishlist or read list finishes the activity
     * right after the change is broadcast.
     */
    private boolean param_fromBarecode;

    /**
     * One-shot string action. execParamAction consumes it and sets it back to null after the first
     * content build, so a reload or a series navigation does not run it again.
     */
    private String param_action;
    public static int REQUEST_CODE_BARCODE = 27001;

    /**
     * Remembered by load and loadFromEan for reload. The id wins when it is above 0, and init
     * resets it to -1.
     */
    private int lastLoadedId;
    private String lastLoadedEan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_activity);
        // init must run before loadIntent, because loadIntent can switch screens right away using
        // the views that init looks up.
        init();

        loadIntent(getIntent());
    }

    /**
     * Splits a query into URL-decoded (UTF-8) pairs in insertion order. For example,
     * "id=12&t=a%20b" gives {id:"12", t:"a b"}. The value runs from the first "=" on, so "a=b=c"
     * gives a:"b=c". A pair without "=" or with a malformed escape is skipped. A repeated key
     * keeps its last value, and a null or empty query gives an empty map.
     */
    private Map<String, String> findQueryPairs(String query){
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();

        if(!Utils.isNullOrEmpty(query)){
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx < 0) continue;
                try {
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        return query_pairs;
    }

    /**
     * Returns the "id" query value as an int, for example "id=42&x=1" gives 42. A missing id, or a
     * value such as "id=abc" that throws NumberFormatException, gives -1.
     */
    private int findIdInRequestQuery(String query){
        Map<String, String> query_pairs = findQueryPairs(query);

        if (query_pairs.get("id") != null) {
            String id_str = query_pairs.get("id");
            try {
                return Integer.parseInt(id_str);
            }
            catch (NumberFormatException e) {

            }
        }

        return -1;
    }

    /**
     * Returns "preview" only when the "preview" value equals "o" ignoring case, for example
     * "preview=O". Any other value, or a null or empty query, gives null. It never produces "add",
     * so the wishlist case below depends on the "action" extra.
     */
    private String findActionInRequestQuery(String query){
        Map<String, String> query_pairs = findQueryPairs(query);

        if (query_pairs.get("preview") != null && query_pairs.get("preview").compareToIgnoreCase("o") == 0) {
            return "preview";
        }

        return null;
    }


    @Override
    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);

        String composed = intent.getStringExtra("composed");
        String serie = intent.getStringExtra("serie");
        this.param_action = intent.getStringExtra("action");
        String request_query = intent.getStringExtra("request-query");
        String request_path = null;

        // An explicit "action" extra takes priority over the action derived from the request
        // query.
        if(this.param_action == null){
            this.param_action = findActionInRequestQuery(request_query);
        }

        int book_id = -1;
        if (composed != null) {
            // For a trailer route the path sits in the "serie" extra. For example
            // composed="bande-annonce" and serie=X gives param_action="bande-annonce", and the id
            // is then parsed from X.
            if(composed.compareToIgnoreCase("bande-annonce") == 0){
                this.param_action = composed;
                composed = serie;
            }

            book_id = PCRouter.getIdFromUrlComposed(composed);
        }
        else {

            book_id = intent.getIntExtra("book_id", -1);
        }

        this.param_fromBarecode = intent.getBooleanExtra("fromBarecode", false);

        String ean = intent.getStringExtra("ean");
        this.openedFrom = intent.getIntExtra("openedFrom", OPENED_FROM_NOTHING);

        long dbitemid = intent.getLongExtra("db_item_id", -1);

        // Reads the integer "param_action" extra, which is separate from the string action, with
        // -1 when it is absent.
        this.pendingAction = intent.getIntExtra("param_action", -1);

        request_path = intent.getStringExtra("request-path");

        // Wishlist deep link: no id, no db item, a path starting "/ma-wishlist/" in any case and
        // action "add". For example query "id=42" gives load(42) followed by a wishlist add. If
        // the query has no usable id, book_id stays -1 and the EAN or error branch runs.
        if(book_id == -1 && dbitemid == -1 && request_path != null && request_path.toLowerCase().startsWith("/ma-wishlist/") && "add".equalsIgnoreCase(this.param_action)){
            this.param_action = "wishlist-add";

            book_id = findIdInRequestQuery(request_query);
        }

        if (book_id > -1) {
            load(book_id);
        }
        else if(dbitemid > -1){
            loadFromDB(dbitemid);
        }
        else if(ean != null){
            loadFromEan(ean);
        }
        else {
            setErrorScreen();
        }
    }

    /**
     * Needs book to be non-null. loadBook calls it before building any section, so every displayed
     * book logs one "view_item" event with its id and displayed title.
     */
    private void track(){

        Bundle params = new Bundle();
        params.putString("item_id", book.id);
        params.putString("item_name", book.getDisplayedTitle());

        FirebaseAnalyticsHelper.logEventIfSafe("view_item", params);
    }

    @Override
    protected void init() {
        super.init();

        // Starting at -1 means reload does nothing until an id or an EAN has been loaded.
        lastLoadedId = -1;
        loadingView = findViewById(R.id.loading_layout);
        // noConnectionView is inherited and is not declared here. It must be set before
        // setLoadingScreen or setErrorScreen run.
        noConnectionView = findViewById(R.id.noConnection_layout);

        contentView = findViewById(R.id.book_contentLayout);
        scrollView = findViewById(R.id.book_scrollview);
        scrollContent = findViewById(R.id.book_scrollContent);
        fragmentContainer = findViewById(R.id.book_fragment_container_view);
    }

    /**
     * Synchronous path with no loading screen. openedFrom chooses the record class, and any other
     * origin leaves dbitem null. A null or unloaded record shows the error screen, otherwise the
     * book comes straight from the record.
     */
    private void loadFromDB(long dbitemid) {
        if(this.openedFrom == OPENED_FROM_COLLEC){
            this.dbitem = new MyCollectionItem(dbitemid);
        }
        else if(this.openedFrom == OPENED_FROM_WISHLIST){
            this.dbitem = new MyWishlistItem(dbitemid);
        }
        else if(this.openedFrom == OPENED_FROM_READLIST){
            this.dbitem = new MyReadItem(dbitemid);
        }
        else {
            this.dbitem = null;
        }

        if(this.dbitem != null && this.dbitem.recordLoaded()){
            this.book = dbitem.getBook();
            loadBook();
        }
        else {
            setErrorScreen();
        }
    }

    /**
     * Cancels the stored in-flight service call, if there is one, and clears the reference.
     */
    private void completeDBFromWS(){
        if(this.ws_running_call != null){
            ws_running_call.cancel();
            ws_running_call = null;
        }
    }

    /**
     * The callbacks switch back to the UI thread before touching views. Unlike load, an HTTP 404
     * here opens the not-found dialog instead of the error screen.
     */
    private void loadFromEan(String ean) {
        setLoadingScreen();

        this.lastLoadedEan = ean;

        WSCallback callback = new WSCallback() {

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
            public void onError(Call call, final Response response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(response.code() == 404){
                            displayNotFound();
                        }
                        else {
                            setErrorScreen();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Call call, Response response) {

                // A "data" object builds the Book. Without it, a JSON "status" of 404 opens the
                // not-found dialog, and any other or missing status falls to onError, which then
                // checks the HTTP code.
                JSONObject json_rep = WSManager.getResponseJson(response);

                if(json_rep != null){
                    JSONObject article_json = Utils.getNullableJsonObject(json_rep, "data");

                    if(article_json != null){
                        // The book field is replaced on the callback thread, and loadBook reads it
                        // on the UI thread after the posted runnable runs.
                        book = new Book();
                        book.loadFromJsonObject(article_json);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadBook();
                            }
                        });
                    }
                    else {
                        try {
                            int status = json_rep.getInt("status");

                            if(status == 404){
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
                        }
                        catch (JSONException e){
                            onError(call, response);
                        }
                    }
                }
                else {
                    onError(call, response);
                }
            }
        };

        WSManager.sharedInstance().getBook(this, ean, callback);
    }

    /**
     * Same flow as loadFromEan, but HTTP errors here always show the error screen. Only a JSON
     * status of 404 inside a successful response opens the not-found dialog.
     */
    private void load(int article_id) {
        setLoadingScreen();

        this.lastLoadedId = article_id;

        WSCallback callback = new WSCallback() {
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

                JSONObject json_rep = WSManager.getResponseJson(response);

                if(json_rep != null){
                    JSONObject article_json = Utils.getNullableJsonObject(json_rep, "data");

                    if(article_json != null){
                        book = new Book();
                        book.loadFromJsonObject(article_json);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadBook();
                            }
                        });
                    }
                    else {
                        try {
                            int status = json_rep.getInt("status");

                            if(status == 404){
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
                        }
                        catch (JSONException e){
                            onError(call, response);
                        }
                    }
                }
                else {
                    onError(call, response);
                }
            }
        };

        WSManager.sharedInstance().getBook(this, article_id, callback);
    }

    private void displayNotFound(){
        // Skipped once the activity is finishing. Closing the dialog goes back through
        // onBackPressed.
        if(!this.isFinishing()) {
            RefNotFoundDialog dialog = new RefNotFoundDialog(this, () -> {
                onBackPressed();
            });

            dialog.show();
        }
    }

    /**
     * Exactly one of the three state views is visible at a time. Content is made INVISIBLE rather
     * than GONE, so it keeps its layout space while hidden.
     */
    private void setLoadingScreen() {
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
    protected void reload(){
        // The id takes priority when it is above 0, otherwise the EAN is used. A book that came
        // from a local record has neither, so it is not reloaded here.
        super.reload();

        if(this.lastLoadedId > 0){
            load(this.lastLoadedId);
        }
        else if(this.lastLoadedEan != null){
            loadFromEan(this.lastLoadedEan);
        }
    }

    private void loadBook() {
        loadBook(false);
    }

    /**
     * Always returns false, so execLoadBook always takes the branch that clears and rebuilds the
     * sections.
     */
    private boolean controllerAreLoaded(){
        return false;
    }

    /**
     * When fromComplete is true, execLoadBook keeps the current scroll position instead of jumping
     * to the top.
     */
    private void loadBook(boolean fromComplete) {
        track();
        execLoadBook(fromComplete);
    }

    private void execLoadBook(boolean fromComplete){
        setContentScreen();

        if(!fromComplete) {
            scrollView.scrollTo(0, 0);
        }

        // Read once and used both for the trailer section and for the trailer action.
        BandeAnnonce bande_annonce = book.getBandeAnnonce();

        if(!controllerAreLoaded()) {

            // Controllers are created once and reused, so their views are cleared here before
            // being added again. Adding a view that still has a parent throws
            // IllegalStateException.
            scrollContent.removeAllViews();

            // Fixed section order: overview, my info (collection origin with a record), synopsis,
            // review, trailer, complete info, other editions, related games. Only the overview and
            // complete info sections are added for every book.
            scrollContent.addView(loadOverView());

            if(this.openedFrom == OPENED_FROM_COLLEC && this.dbitem != null){
                scrollContent.addView(loadMyInfo());
            }

            if(book.synopsis != null){
                scrollContent.addView(loadResumeView());
            }

            if(book.cbd_review != null && book.cbd_review.block != null){
                scrollContent.addView(loadReviewView());
            }

            if(bande_annonce != null && bande_annonce.isValid()) {
                scrollContent.addView(loadBandeAnnonceView(bande_annonce));
            }

            scrollContent.addView(loadCompleteInfoView());

            if(book.oeuvre != null && book.oeuvre.editions.size() > 0){
                scrollContent.addView(loadOtherEditionLine());
            }

            if(book.relatedGame != null && book.relatedGame.size() > 0){
                scrollContent.addView(loadRelatedGame());
            }
        }
        else {

            loadOverView();

            if(book.synopsis != null){
                this.loadResumeView();
            }

            if(book.cbd_review != null && book.cbd_review.block != null){
                this.loadReviewView();
            }

            if(bande_annonce != null && bande_annonce.isValid()) {
                loadBandeAnnonceView(bande_annonce);
            }

            this.loadCompleteInfoView();

            if(this.myInfoController != null){
                this.myInfoController.load((MyCollectionItem) this.dbitem);
            }
        }

        // Runs after the views are added, so the action can target the new sections.
        if(this.param_action != null){
            execParamAction(bande_annonce);
        }
    }

    /**
     * Each action is posted on the scroll view with a 100 ms delay so the new sections are laid
     * out first and getTop is meaningful. param_action is cleared whether or not a case matched,
     * so an unknown value, or a trailer action for a book without a valid trailer, is simply
     * dropped.
     */
    private void execParamAction(BandeAnnonce bande_annonce){
        Runnable posted_run = null;

        if(this.param_action.compareToIgnoreCase("bande-annonce") == 0 && bande_annonce != null && bande_annonce.isValid() && bandeAnnonceController != null){
            posted_run = new Runnable() {
                @Override
                public void run() {
                    if(bandeAnnonceController != null) {
                        // Scrolls so the top of the trailer section reaches the top of the scroll
                        // view.
                        scrollView.scrollTo(0, bandeAnnonceController.view.getTop());
                    }
                }
            };
        }
        else if(this.param_action.compareToIgnoreCase("preview") == 0){
            posted_run = new Runnable() {
                @Override
                public void run() {
                    overViewController.launchPreview();
                }
            };
        }
        else if(this.param_action.compareToIgnoreCase("wishlist-add") == 0){
            posted_run = new Runnable() {
                @Override
                public void run() {
                    overViewController.actionAddToWishlistWithDoublonAlert(true);
                }
            };
        }

        if(posted_run != null){
            scrollView.postDelayed(posted_run, 100);
        }
        this.param_action = null;
    }

    /**
     * Each section loader follows the same pattern: create the controller on first use, reload it
     * with the current data, and return its view for adding.
     */
    private View loadBandeAnnonceView(BandeAnnonce ba) {
        if(this.bandeAnnonceController == null){
            this.bandeAnnonceController = new BandeAnnonceController(this);
        }

        this.bandeAnnonceController.load(ba);

        return this.bandeAnnonceController.view;
    }

    private View loadSerieView() {
        if(this.serieViewController == null){
            this.serieViewController = new SerieViewController(this, this);
        }

        this.serieViewController.load(this.book);

        return this.serieViewController.view;
    }

    private View loadOverView() {
        if(this.overViewController == null){
            // openedFrom is passed only when the controller is created, and it is created once per
            // activity.
            this.overViewController = new OverViewController(this, this, this.openedFrom);
        }

        this.overViewController.load(book, this.dbitem);

        return this.overViewController.view;
    }

    private View loadResumeView() {
        if(this.resumeViewController == null){
            this.resumeViewController = new TexterController(this);
        }

        this.resumeViewController.load(book);

        return this.resumeViewController.view;
    }

    private View loadCompleteInfoView() {
        if(this.completeInfoController == null){
            this.completeInfoController = new CompleteInfoController(this);
        }

        this.completeInfoController.load(book);

        return this.completeInfoController.view;
    }

    private View loadMyInfo() {
        if(this.myInfoController == null){
            this.myInfoController = new MyInfoController(this);
            this.myInfoController.setDelegate(this);
        }

        // The cast holds because execLoadBook only calls this when openedFrom is the collection
        // and dbitem is set, and loadFromDB builds a MyCollectionItem in that case.
        this.myInfoController.load((MyCollectionItem) this.dbitem);

        return this.myInfoController.view;
    }

    private View loadReviewView() {
        if(this.reviewController == null){
            this.reviewController = new ReviewController(this);
        }

        this.reviewController.load(book.cbd_review, book.id);

        return this.reviewController.view;
    }

    private View loadOtherEditionLine() {
        if(this.otherEditionsController == null){
            this.otherEditionsController = new BookLineController(this, this);
        }

        // Tapping an edition calls bookline_onClic, which loads that edition into this same
        // activity.
        this.otherEditionsController.load(book.oeuvre.editions, R.string.book_other_editions_title);

        return this.otherEditionsController.view;
    }

    private View loadRelatedGame() {
        if(this.relatedGameController == null){
            this.relatedGameController = new CategoryLineController(this, this);
        }

        this.relatedGameController.loadGames(book.relatedGame, R.string.book_related_game);

        return this.relatedGameController.view;
    }

    @Override
    public void gotoCompleteInfo() {
        // The complete info section is always added in execLoadBook, so its controller exists once
        // any book has been shown.
        scrollView.smoothScrollTo(0, (int) this.completeInfoController.view.getY());
    }

    @Override
    public void bookline_didSetAdapter() {

    }

    @Override
    public void bookline_willSetAdapter() {

    }

    //************************
    // DELEGATE
    //************************

    @Override
    public void albumRemoveFromCollec() {
        // Broadcasts the change first, then closes the screen if it was opened from the
        // collection, since the entry no longer belongs to that list.
        notifyAlbumDbChanged();

        if(this.openedFrom == OPENED_FROM_COLLEC){
            onBackPressed();
        }
    }

    @Override
    public void albumRemoveFromWish() {
        notifyAlbumDbChanged();

        if(this.openedFrom == OPENED_FROM_WISHLIST){
            onBackPressed();
        }
    }

    @Override
    public void albumRemoveFromRead() {
        notifyAlbumDbChanged();

        if(this.openedFrom == OPENED_FROM_READLIST){
            onBackPressed();
        }
    }

    @Override
    public void serieNavNext(int next_id) {

        // -1 means there is no neighbour in the series, so nothing loads.
        if(next_id > -1){
            load(next_id);
        }
    }

    @Override
    public void serieNavPrev(int prev_id) {

        if(prev_id > -1){
            load(prev_id);
        }
    }

    @Override
    public void albumAddedToCollection() {
        // Broadcasts the change, then finishes when the screen came from a barcode scan.
        notifyAlbumDbChanged();

        if(this.param_fromBarecode){
            finish();
        }
    }

    @Override
    public void albumAddedToWishlist() {
        notifyAlbumDbChanged();

        if(this.param_fromBarecode){
            finish();
        }
    }

    @Override
    public void albumAddedToReadlist() {
        notifyAlbumDbChanged();

        if(this.param_fromBarecode){
            finish();
        }
    }

    //************************
    // DELEGATE
    //************************

    @Override
    public void overview_actionBuy() {
        // Shows the container and reuses a fragment found by tag. Only when no fragment exists
        // does it build one on the engine cached as "zoo_flutter_engine", attach this activity as
        // the channel delegate and navigate to the buy dialog with the affiliate data. If a
        // fragment is already present, no navigation is sent.
        fragmentContainer.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        this.flutterFragment = (FlutterFragment) fragmentManager.findFragmentByTag(TAG_FLUTTER_FRAGMENT);

        if (this.flutterFragment == null) {
            this.flutterFragment = FlutterFragment.withCachedEngine("zoo_flutter_engine").build();

            fragmentManager
                    .beginTransaction()
                    .add(R.id.book_fragment_container_view, this.flutterFragment, TAG_FLUTTER_FRAGMENT)
                    .commit();

            FlutterHelper.sharedInstance().attachChannelDelegate(this);
            FlutterHelper.sharedInstance().navigateToBuyDialog(this.book.affiliateJson);
        }
    }

    private void notifyAlbumDbChanged(){
        // The notification carries the current book so listeners can update that book's collection
        // state.
        MTNotificationCenter.sharedInstance().sendNotification(AppNotification.BOOK_DB_STATE_UPDATED, this.book);
    }

    @Override
    public void bookline_onClic(Book book) {
        // Replaces the shown book in place. load also updates lastLoadedId, so reload fetches the
        // new edition.
        this.load(book.getId());
    }

    @Override
    public void bookline_navigateTo(PCRouter.PCResponse pcresponse) {

    }

    @Override
    public void cateline_navigateTo(PCRouter.PCResponse pcresponse) {
        // A null route response is ignored.
        if(pcresponse != null) {
            pcresponse.navigateFromActivity(this);
        }
    }

    @Override
    public void onTagPresentationClic() {
        // Same fragment setup as overview_actionBuy, but it opens the tag presentation dialog.
        fragmentContainer.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        this.flutterFragment = (FlutterFragment) fragmentManager.findFragmentByTag(TAG_FLUTTER_FRAGMENT);

        if (this.flutterFragment == null) {
            this.flutterFragment = FlutterFragment.withCachedEngine("zoo_flutter_engine").build();

            fragmentManager
                    .beginTransaction()
                    .add(R.id.book_fragment_container_view, this.flutterFragment, TAG_FLUTTER_FRAGMENT)
                    .commit();

            FlutterHelper.sharedInstance().attachChannelDelegate(this);
            FlutterHelper.sharedInstance().navigateToTagPresentationDialog();
        }
    }

    @Override
    public void onMyRateChange() {
        if(this.overViewController != null){
            // Rating the book adds it to the read list when it is not already there.
            this.overViewController.addToReadListIfNot();
        }
    }

    @Override
    public void flt_onClose(String open_page) {
        // Removes the fragment, detaches the channel delegate and clears the field so the next
        // open builds a fresh fragment, then hides the container. open_page must not be null,
        // because compareToIgnoreCase would throw on it.
        FragmentManager fragmentManager = getSupportFragmentManager();

        if(this.flutterFragment != null){
            fragmentManager
                    .beginTransaction()
                    .remove(this.flutterFragment)
                    .commit();

            FlutterHelper.sharedInstance().detachChannelDelegate();
            this.flutterFragment = null;
        }

        fragmentContainer.setVisibility(View.GONE);

        if(open_page.compareToIgnoreCase("openPage_tagPresentationDialog") == 0){
            // After the tag presentation closes, it is marked as displayed and the discover
            // animation in the my-info section is hidden.
            TutoManager.sharedInstance().setDisplayed_tagDiscover(this);

            if(this.myInfoController != null){
                this.myInfoController.hideDiscoverGif();
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Book";
    }
}
