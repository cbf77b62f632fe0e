/*
 * Builds and drives the overview block of a book screen: a cover and preview image slider, the
 * title with optional series link and tome, the press rating, series prev/next arrows, four list
 * buttons and a buy button. load() must run after construction and before any click, because every
 * handler reads the stored book. Each list action follows the same path: log an analytics event,
 * show a pending-update dialog if UserManager has one, else show the waiting dialog, bracket the
 * web call with syncStart/syncEnd, store the returned items and timestamp, then refresh the
 * buttons on the UI thread and tell the delegate. Errors end with syncEnd(false) and an alert.
 */
package com.ixdatix.culturebd.controllers.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.BookActivity;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.FirebaseAnalyticsHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.MyToast;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.dialogs.WaitingDialog;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.Book;
import com.ixdatix.culturebd.models.MyCollectionItem;
import com.ixdatix.culturebd.models.MyDBItem;
import com.ixdatix.culturebd.models.MyReadItem;
import com.ixdatix.culturebd.models.MyWishlistItem;
import com.ixdatix.culturebd.view.ActionButton;
import com.ixdatix.culturebd.view.CoverSliderView;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the inflated overview view and handles clicks for the action buttons, the series arrows and
 * the slider pages. Outcomes are reported back through OverViewDelegate.
 */
public class OverViewController extends ViewController implements View.OnClickListener, SliderView.OnSliderClickListener {
    private Activity context;
    private OverViewDelegate delegate;
    private SliderLayout sliderLayout;
    private TextView title;
    private TextView tome;
    private ImageView rateImage;
    private TextView rate;
    private View rateLayout;
    private ActionButton action1, action2, action3, action4, actionBuy;
    /**
     * Book shown by the last load() call; null until then, so any click handler before load would
     * fail.
     */
    private Book book;
    /**
     * List entry the screen was opened with. When the screen was opened from the collection or the
     * wishlist, it supplies the entry id to remove instead of looking one up by book id.
     */
    private MyDBItem dbItem;
    /**
     * Non-null only while a waiting dialog is on screen; showWaitingDialog and dismissDialog keep
     * it that way so dialogs never stack.
     */
    private WaitingDialog waitingDialog;
    private View serieNavLayout;
    private ImageButton serieNavPrev, serieNavNext;
    /**
     * Entry point flag, compared with BookActivity.OPENED_FROM_NOTHING for series arrows and with
     * SubActivity.OPENED_FROM_COLLEC or OPENED_FROM_WISHLIST for choosing which entry id to
     * remove.
     */
    private int openedFrom;

    /**
     * Stores the entry flag, then inflates and wires the view; the book itself arrives later
     * through load().
     */
    public OverViewController(Activity cont, OverViewDelegate deleg, int flag) {
        super(cont);
        openedFrom = flag;
        create(cont, deleg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void create(Activity cont, OverViewDelegate deleg) {
        context = cont;
        delegate = deleg;
        initView();
    }



    @Override
    public void onSliderClick(SliderView sliderView) {
        launchPreview();
    }

    /**
     * Asks the router for an image reader route for the current book; a null route means nothing
     * opens.
     */
    public void launchPreview() {
        PCRouter.PCResponse pcr = PCRouter.sharedInstance().toImageReader(book);
        if (pcr != null) {
            pcr.popFromActivity(context);
        }
    }

    @Override
    protected void init() {

    }

    /**
     * Inflates book_overview, sets the slider to manual, non-circular paging with primary-colour
     * indicators, and binds every button to this controller as click listener. onClick dispatches
     * by view id.
     */
    private void initView() {
        view = View.inflate(context, R.layout.book_overview, null);
        sliderLayout = view.findViewById(R.id.bookoverview_imgSlider);
        sliderLayout.setCircularMode(false);
        sliderLayout.setIndicatorAnimation(IndicatorAnimations.SLIDE);
        sliderLayout.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderLayout.setAutoScrolling(false);
        sliderLayout.setPagerIndicatorSelectedColor(context.getResources().getColor(R.color.colorPrimary));
        sliderLayout.setPagerIndicatorUnselectedColor(context.getResources().getColor(R.color.colorPrimary_inactive));
        title = view.findViewById(R.id.bookoverview_title);
        tome = view.findViewById(R.id.bookoverview_tome);
        rateImage = view.findViewById(R.id.bookoverview_rateImage);
        rate = view.findViewById(R.id.bookoverview_rating);
        rateLayout = view.findViewById(R.id.bookoverview_rateLayout);
        action1 = new ActionButton(context, view.findViewById(R.id.bookoverview_action1));
        action2 = new ActionButton(context, view.findViewById(R.id.bookoverview_action2));
        action3 = new ActionButton(context, view.findViewById(R.id.bookoverview_action3));
        action4 = new ActionButton(context, view.findViewById(R.id.bookoverview_action4));
        serieNavLayout = view.findViewById(R.id.bookoverview_serie_nav_layout);
        serieNavNext = view.findViewById(R.id.bookoverview_serie_nav_next);
        serieNavNext.setOnClickListener(this);
        serieNavPrev = view.findViewById(R.id.bookoverview_serie_nav_prev);
        serieNavPrev.setOnClickListener(this);
        // width of each of the four action buttons
        int w = (Pc.getMinSide( context ) - (int)Math.ceil(context.getResources().getDimension(R.dimen.book_padding)*2) - (int)Math.ceil(context.getResources().getDimension(R.dimen.book_button1_margin_end)*6)) / 4;
        action1.setVerticalMode( w );
        action2.setVerticalMode( w );
        action3.setVerticalMode( w );
        action4.setVerticalMode( w );
        action1.view.setOnClickListener(this);
        action2.view.setOnClickListener(this);
        action3.view.setOnClickListener(this);
        action4.view.setOnClickListener(this);
        // clicOnButton routes clicks by comparing these label texts with the same string
        // resources, so changing a label here changes which action a button triggers.
        action1.text.setText(R.string.button_myReadlist);
        action2.text.setText(R.string.button_myCollection);
        action3.text.setText(R.string.button_myWishlist);
        action4.text.setText(R.string.button_followserie);
        // Image 1 is the "add" picture and image 2 the "checked" one; setButton and
        // setActionFollowSerieButton switch between them by index.
        action1.setImg1(R.drawable.ic_picto_read_add, 43, 32, 0, 9, 4, 0);
        action1.setImg2(R.drawable.ic_picto_read_checked, 36, 30, 0, 7, 0, 0);
        action2.setImg1(R.drawable.ic_picto_collec_add, 50, 34, 0, 6, 1, 0);
        action2.setImg2(R.drawable.ic_picto_collection_checked, 35, 26, 0, 9, 0, 0);
        action3.setImg1(R.drawable.ic_picto_wishlist_add, 44, 40, 0, 2, 3, 0);
        action3.setImg2(R.drawable.ic_picto_wishlist_checked, 30, 28, 0, 6, 0, 0);
        action4.setImg1(R.drawable.ic_picto_follow_add, 40, 37, 0, 5, 9, 0);
        action4.setImg2(R.drawable.ic_picto_follow_checked, 25, 30, 0, 7, 0, 0);

        // Buy button has a fixed text and no icon; setButton shows it only when the book has a
        // valid affiliate.
        actionBuy = new ActionButton(context, view.findViewById(R.id.bookoverview_actionBuy));
        actionBuy.text.setText("ACHETER");
        actionBuy.setNoIconMode();
        actionBuy.setOnClickListener(this);
    }

    /**
     * Posted to the slider so it runs on the UI thread after pending layout. The height follows
     * the image's ratio at full short-side width: for a 1080 px side and a 272 x 378 image, 1080 *
     * 378 / 272 = 1500 px after integer division.
     */
    private void resizeSliderLayoutForImageSize(final int img_w, final int img_h) {
        sliderLayout.post(new Runnable() {
            public void run() {
                int w = Pc.getMinSide(context);
                int h = w * img_h / img_w;
                sliderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            }
        });
    }

    /**
     * Clears old pages first so that loading another book replaces the slides instead of appending
     * to them. The cover is always the first page, followed by one page per preview URL.
     */
    private void loadSliderViews(Book book) {
        sliderLayout.resetSliderViews();
        // Reserves a 272:378 area until the cover bitmap arrives and its real size replaces it.
        resizeSliderLayoutForImageSize(272, 378);
        JSONArray previews = null;
        try {
            // If the preview JSON cannot be parsed, previews stays null and only the cover is
            // shown.
            previews = new JSONArray(book.getPreviewImages());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CoverSliderView cv = new CoverSliderView(context, new CoverSliderView.CoverSliderViewDelegate() {
            @Override
            public void onImageLoaded(Bitmap bm) {
                // Once the cover bitmap loads, the slider is resized to the real cover ratio.
                if (bm != null) {
                    resizeSliderLayoutForImageSize(bm.getWidth(), bm.getHeight());
                }
            }
        });
        cv.setImageUrl(book.getCouvertureUri(true).toString());
        cv.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        // The cover opens the image reader only when there is at least one preview; otherwise
        // tapping it does nothing.
        if (previews != null && previews.length() > 0) {
            cv.setOnSliderClickListener(this);
        }
        sliderLayout.addSliderView(cv);
        if (previews != null) {
            // A parse error in the middle of the array keeps the pages already added and skips the
            // rest.
            try {
                for (int idx = 0; idx < previews.length(); ++idx) {
                    String url = previews.getString(idx);
                    cv = new CoverSliderView(context);
                    cv.setImageUrl(url);
                    cv.setOnSliderClickListener(this);
                    sliderLayout.addSliderView(cv);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the book and list entry first, because the slider, title and button code below, and
     * every later click, read these fields. Calling it again with another book resets the slider,
     * the title listener and all button states.
     */
    public void load(Book book, MyDBItem dbItem) {
        this.book = book;
        this.dbItem = dbItem;
        loadSliderViews(book);
        loadBookOrSerie(book);
        setRate(book.getPressRating());
        setButton(book);
    }

    /**
     * A rating of exactly 0 hides the whole rating row. Any other value is drawn as stars and
     * printed with float formatting, so 4 shows as "4.0".
     */
    private void setRate(float rateValue) {
        if (rateValue == 0.0f) {
            rateLayout.setVisibility(View.GONE);
        } else {
            rateLayout.setVisibility(View.VISIBLE);
            Utils.setRating(rateImage, rateValue);
            rate.setText(""+rateValue);
        }
    }

    /**
     * For a book in a real series, the series name is underlined and merged into the title, the
     * tome is shown and the follow button is set. Other books get the plain displayed title.
     */
    private void loadBookOrSerie(Book book) {
        if (book.hasRealSerie()) {
            String serieName = null;
            if (book.oeuvre != null && book.oeuvre.serie != null) {
                serieName = book.oeuvre.serie.name;
            }
            if (Utils.isNullOrEmpty(serieName) == false) {
                // The series name is dropped when the title already contains it, ignoring case.
                // For example, title "Blue Moon 3" with series "blue moon" shows no separate
                // series name.
                if (book.title.toLowerCase().contains(serieName.toLowerCase())) {
                    serieName = null;
                }
            }
            if (Utils.isNullOrEmpty(serieName) == false) {
                serieName = "<u>" + serieName + "</u>";
            }
            String toDisplay = Book.getDisplayedTitle(book.title, serieName, null);
            title.setText(Html.fromHtml(toDisplay));
            // Tapping the title opens the series page. The handler reads book.oeuvre.serie.id
            // directly, so it expects oeuvre and serie to be set for any book where hasRealSerie
            // is true.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PCRouter.sharedInstance().toSerie( Utils.getNotNullInt(book.oeuvre.serie.id)).navigateFromActivity(context);
                }
            });
            tome.setText("Tome " + book.tome);
            setActionFollowSerieButton(book.isFollowed() == 1);
            // Series arrows appear only when the screen was not opened from another context and at
            // least one neighbour book id is non-empty. Each arrow is enabled and given its active
            // picture only when its own neighbour exists.
            if (openedFrom == BookActivity.OPENED_FROM_NOTHING && (Utils.isNullOrEmpty(book.serie_prev_book) == false || Utils.isNullOrEmpty(book.serie_next_book) == false)) {
                serieNavLayout.setVisibility(View.VISIBLE);
                boolean prevActive = Utils.isNullOrEmpty(book.serie_prev_book) == false;
                serieNavPrev.setEnabled(prevActive);
                serieNavPrev.setImageResource(prevActive ? R.drawable.ic_picto_arrow_left_active : R.drawable.ic_picto_arrow_left_inactive);
                boolean nextActive = Utils.isNullOrEmpty(book.serie_next_book) == false;
                serieNavNext.setEnabled(nextActive);
                serieNavNext.setImageResource(nextActive ? R.drawable.ic_picto_arrow_right_active : R.drawable.ic_picto_arrow_right_inactive);
            } else {
                serieNavLayout.setVisibility(View.GONE);
            }
        } else {
            title.setText(book.getDisplayedTitle());
            // Clears the series link left from a previously loaded series book.
            title.setOnClickListener(null);
            serieNavLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The follow button's state is set only here, from loadBookOrSerie and after a follow request
     * succeeds; setButton does not refresh it.
     */
    private void setActionFollowSerieButton(boolean follow) {
        if (follow) {
            action4.switchToImage( 2 );
            action4.setStyleInverse();
        } else {
            action4.switchToImage( 1 );
            action4.setStyleNormal();
        }
    }

    private void loadMyPicto() {
        setButton(book);
    }

    /**
     * Each of the three list buttons shows the checked picture in inverse style when the local
     * lists contain the book id, and the add picture in normal style otherwise. The follow button
     * appears only for series books.
     */
    private void setButton(final Book book) {
        if (Book.isInReadList(book.id)) {
            action1.switchToImage( 2 );
            action1.setStyleInverse();
        } else {
            action1.switchToImage( 1 );
            action1.setStyleNormal();
        }
        if (Book.isInCollec(book.id)) {
            action2.switchToImage( 2 );
            action2.setStyleInverse();
        } else {
            action2.switchToImage( 1 );
            action2.setStyleNormal();
        }
        if (Book.isInWishlist(book.id)) {
            action3.switchToImage( 2 );
            action3.setStyleInverse();
        } else {
            action3.switchToImage( 1 );
            action3.setStyleNormal();
        }
        action4.setVisibility( book.hasRealSerie() ? View.VISIBLE : View.GONE );
        actionBuy.setVisibility(book.hasValidAffiliate() == false ? View.GONE : View.VISIBLE);
    }

    /**
     * Enables or disables only the read-list button.
     */
    public void lockButton(boolean lock) {
        action1.view.setEnabled( !lock );
    }

    /**
     * Dispatches on the clicked view's id. Series arrows hand the neighbour id to the delegate,
     * with -1 as the fallback passed to getInt.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.bookoverview_action1:
                actionButton1();
                break;
            case R.id.bookoverview_action2:
                actionButton2();
                break;
            case R.id.bookoverview_action3:
                actionButton3();
                break;
            case R.id.bookoverview_action4:
                actionButton4();
                break;
            case R.id.bookoverview_actionBuy:
                actionBuy();
                break;
            case R.id.bookoverview_serie_nav_next:
                delegate.serieNavNext( book.getInt( book.serie_next_book , -1 ) );
                break;
            case R.id.bookoverview_serie_nav_prev:
                delegate.serieNavPrev( book.getInt( book.serie_prev_book, -1 ) );
                break;
            case R.id.bookoverview_actionFollowSerie:
                actionFollowSerie();
                break;
        }
    }

    private void actionBuy() {
        delegate.overview_actionBuy();
    }
    
    /**
     * Logged-in users toggle the series subscription; others get the not-logged dialog. The follow
     * state is captured before the request, so on success the book and button move to its opposite
     * even if the book changed state in between.
     */
    private void actionFollowSerie() {
        if (UserManager.sharedInstance().isLogged( context )) {
            showWaitingDialog();
            final boolean followed = book.isFollowed() == 1;
            WSCallback callback = new WSCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("wsm", "FAILED : followed : " + followed);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText( context, R.string.error_network, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onError(Call call, Response response) {
                    Log.e("wsm", "ERROR : " + followed);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText( context, "Erreur", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    // On success the follow flag is flipped and the book is saved fully only when
                    // it is in the collection. Listeners are notified only when the book has a
                    // series object.
                    WSManager.getResponseString(response);
                    Log.e("wsm", "SUCCESS : " + followed);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            book.setFollowed(!followed);
                            if (Book.isInCollec(book.id)) {
                                book.full_save();
                            }
                            setActionFollowSerieButton(!followed);
                            if (book.oeuvre != null && book.oeuvre.serie != null) {
                                MTNotificationCenter.sharedInstance().sendNotification(AppNotification.SERIE_FOLLOW_STATE_CHANGED, book.oeuvre.serie);
                            }
                            dismissDialog();
                        }
                    });
                }
            };
            // Already followed means unsubscribe, otherwise subscribe; both calls use the same
            // callback.
            if (followed) {
                WSManager.sharedInstance().unsubscribeSerie( context, book.getInt(book.oeuvre.serie.id) , callback);
            } else {
                WSManager.sharedInstance().subscribeSerie( context, book.getInt(book.oeuvre.serie.id), callback);
            }
        } else {
            UserManager.sharedInstance().showNotLoggedDialog( context );
        }
    }
    
    /**
     * All four button handlers require a logged-in user, then route through clicOnButton by label
     * text.
     */
    private void actionButton1() {
        if (UserManager.sharedInstance().isLogged(context)) {
            clicOnButton(action1.text.getText().toString());
        } else {
            UserManager.sharedInstance().showNotLoggedDialog(context);
        }
    }

    private void actionButton2() {
        if (UserManager.sharedInstance().isLogged(context)) {
            clicOnButton(action2.text.getText().toString());
        } else {
            UserManager.sharedInstance().showNotLoggedDialog(context);
        }
    }

    private void actionButton3() {
        if (UserManager.sharedInstance().isLogged(context)) {
            clicOnButton(action3.text.getText().toString());
        } else {
            UserManager.sharedInstance().showNotLoggedDialog(context);
        }
    }

    private void actionButton4() {
        if (UserManager.sharedInstance().isLogged(context)) {
            clicOnButton(action4.text.getText().toString());
        } else {
            UserManager.sharedInstance().showNotLoggedDialog(context);
        }
    }

    /**
     * Label comparison decides the action. Read list toggles on local membership, collection and
     * wishlist have their own handlers, and follow goes to actionFollowSerie.
     */
    private void clicOnButton(String text) {
        if (context.getString(R.string.button_myCollection).compareTo(text) == 0) {
            actionButtonCollection();
        } else if (context.getString(R.string.button_myWishlist).compareTo(text) == 0) {
            actionButtonWishlist();
        } else if (context.getString(R.string.button_myReadlist).compareTo(text) == 0) {
            if (Book.isInReadList(book.id)) {
                actionRemoveFromReadlist();
            } else {
                actionAddToReadlist();
            }
        } else if (context.getString(R.string.button_followserie).compareTo(text) == 0) {
            actionFollowSerie();
        } else {
            Toast.makeText(context, "Todo "+text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A book not yet in the collection is added directly. Otherwise a dialog offers button1 to
     * remove it or button2 to add it again, and Cancel does nothing. The dialog is created before
     * its listeners so each lambda can dismiss it.
     */
    public void actionButtonCollection() {
        if (Book.isInCollec(book.id) == false) {
            actionAddToCollection();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog));
            View d_alreadyincollec = context.getLayoutInflater().inflate(R.layout.dialog_alreadyincollec, null);
            builder.setView(d_alreadyincollec);
            builder.setNegativeButton(R.string.button_cancel, null);
            final AlertDialog diag = builder.create();
            d_alreadyincollec.findViewById(R.id.button1).setOnClickListener(v -> {
                if (diag != null) diag.dismiss();
                actionRemoveFromCollection();
            });
            d_alreadyincollec.findViewById(R.id.button2).setOnClickListener(v -> {
                if (diag != null) diag.dismiss();
                actionAddToCollection();
            });
            diag.show();

        }
    }
    /**
     * Toggles wishlist membership; adding from here uses the short confirmation toast.
     */
    public void actionButtonWishlist() {
        if (Book.isInWishlist(book.id) == false) {
            actionAddToWishlist(false);
        } else {
            actionRemoveFromWishlist();
        }
    }
    /**
     * Asks a logged-out user to log in, as the button does. Does nothing when the book is already
     * in the wishlist, so it never adds a second entry.
     */
    public void actionAddToWishlistWithDoublonAlert(boolean fromFound) {
        if (UserManager.sharedInstance().isLogged(context) == false) {
            UserManager.sharedInstance().showNotLoggedDialog(context);
        } else if (Book.isInWishlist(book.id) == false) {
            actionAddToWishlist(fromFound);
        }
    }

    /**
     * Runs on the UI thread after a successful add. When exactly one wishlist entry holds this
     * book, the user is asked whether to also remove it from the wishlist; with none or several
     * entries no question is asked.
     */
    private void addedToCollection() {
        dismissDialog();
        loadMyPicto();
        MyToast.makeText( context, R.string.book_collec_added, Toast.LENGTH_SHORT).show();
        delegate.albumAddedToCollection();
        List wl = MyWishlistItem.findIdsWithBookId(book.id);
        if (wl.size() == 1) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog));
            dialog.setIcon(R.drawable.ic_zoo_logo)
                    .setTitle(R.string.warning_title)
                    .setMessage(R.string.warning_wouldYouAlsoRemoveFromWishlist)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            actionRemoveFromWishlist();
                        }
                    })
                    .setNegativeButton(R.string.button_no, null)
                    .show();
        }
    }
    /**
     * A pending-update dialog from UserManager blocks the request. Otherwise the server's full
     * collection is stored in UserManager along with its sync timestamp before the UI refresh is
     * posted.
     */
    private void actionAddToCollection() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("add_to_collection", bundle);

        androidx.appcompat.app.AlertDialog d = UserManager.sharedInstance().getUpdatingErrorDialog(context);
        if (d != null) {
            displayDialogOnMainThread(d);
        } else {
            showWaitingDialog();
            // Each path of the callback below ends with exactly one syncEnd, true only after the
            // items and timestamp are stored.
            UserManager.sharedInstance().syncStart();
            WSManager.sharedInstance().addToCollection(context, book.id, new WSCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }

                @Override
                public void onError(Call call, Response response) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_server), "" + response.code());
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    JSONObject data = WSManager.getResponseJson(response);
                    // A missing JSON body is handled like a network error. The sibling methods do
                    // the same by throwing JSONException into their catch block.
                    if (data == null) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                        return;
                    }
                    try {
                        ArrayList<MyCollectionItem> items = MyCollectionItem.parseData(data.getJSONArray("data"));
                        UserManager.sharedInstance().updateMyCollectionItems(items);
                        UserManager.sharedInstance().setCollectionLastSync( context, data.getString("timestamp"));
                        UserManager.sharedInstance().syncEnd(true);
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                addedToCollection();
                            }
                        });
                    } catch (JSONException e) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                    }
                }
            });
        }
    }

    /**
     * Chooses which collection entry to delete before calling the server. The entry passed in when
     * opened from the collection is used; otherwise an entry is looked up by book id.
     */
    private void actionRemoveFromCollection() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("remove_from_collection", bundle);
        androidx.appcompat.app.AlertDialog d = UserManager.sharedInstance().getUpdatingErrorDialog(context);
        if (d != null) {
            displayDialogOnMainThread(d);
        } else {
            String id = null;
            if (openedFrom == SubActivity.OPENED_FROM_COLLEC && dbItem != null) {
                id = dbItem.id;
            } else {
                List ids = MyCollectionItem.findIdsWithBookId(book.id);
                // Exactly one match is removed. Several matches show an error and send no request.
                // No match does nothing, and no waiting dialog is shown.
                if (ids.size() == 1) {
                    id = "" + ids.get(0);
                } else if (ids.size() > 1) {
                    displayDialog(context.getString(R.string.error_title), "" + context.getString(R.string.error_tooManyAlbumInCollec_forBookId));
                }
            }
            if (id != null) {
                showWaitingDialog();
                UserManager.sharedInstance().syncStart();
                WSManager.sharedInstance().removeFromCollection(context, id, new WSCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                    }

                    @Override
                    public void onError(Call call, Response response) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_server), "" + response.code());
                    }

                    @Override
                    public void onSuccess(Call call, Response response) {
                        JSONObject data = WSManager.getResponseJson(response);
                        try {
                            if (data == null) throw new JSONException("no JSON body");
                            ArrayList<MyCollectionItem> items = MyCollectionItem.parseData(data.getJSONArray("data"));
                            UserManager.sharedInstance().updateMyCollectionItems(items);
                            UserManager.sharedInstance().setCollectionLastSync( context, data.getString("timestamp"));
                            UserManager.sharedInstance().syncEnd(true);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    loadMyPicto();
                                    MyToast.makeText(context, R.string.book_collec_removed, Toast.LENGTH_SHORT).show();
                                    delegate.albumRemoveFromCollec();
                                }
                            });
                        } catch (JSONException e) {
                            UserManager.sharedInstance().syncEnd(false);
                            displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the book to the read list only when it is not already there, so repeated calls send no
     * duplicate request.
     */
    public void addToReadListIfNot() {
        if (Book.isInReadList(book.id) == false) {
            actionAddToReadlist();
        }
    }
    /**
     * Same request and refresh pattern as adding to the collection, storing the read list and its
     * timestamp. On success it refreshes the buttons and calls albumAddedToReadlist.
     */
    private void actionAddToReadlist() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("add_to_readlist", bundle);

        androidx.appcompat.app.AlertDialog d = UserManager.sharedInstance().getUpdatingErrorDialog(context);
        if (d != null) {
            displayDialogOnMainThread(d);
        } else {
            showWaitingDialog();
            UserManager.sharedInstance().syncStart();
            WSManager.sharedInstance().addToRead(context, book.id, new WSCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }

                @Override
                public void onError(Call call, Response response) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_server), "" + response.code());
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    JSONObject data = WSManager.getResponseJson(response);
                    try {
                        if (data == null) throw new JSONException("no JSON body");
                        ArrayList<MyReadItem> items = MyReadItem.parseData(data.getJSONArray("data"));
                        UserManager.sharedInstance().updateMyReadItems(items);
                        UserManager.sharedInstance().setReadLastSync( context, data.getString("timestamp"));
                        UserManager.sharedInstance().syncEnd(true);
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                loadMyPicto();
                                MyToast.makeText( context, R.string.book_read_added, Toast.LENGTH_SHORT).show();
                                delegate.albumAddedToReadlist();
                            }
                        });
                    } catch (JSONException e) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                    }
                }
            });
        }
    }

    private void actionRemoveFromReadlist() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("remove_from_readlist", bundle);

        androidx.appcompat.app.AlertDialog d = UserManager.sharedInstance().getUpdatingErrorDialog(context);
        if (d != null) {
            displayDialogOnMainThread(d);
        } else {
            // Uses the first read entry found for this book. The request is sent only for an id
            // above 0, so with no entry nothing happens.
            long id = -1;
            List<Long> ids = MyReadItem.findIdsWithBookId(book.id);
            if (ids.size() > 0) {
                id = ids.get(0);
            }
            if (id > 0) {
                showWaitingDialog();
                UserManager.sharedInstance().syncStart();
                WSManager.sharedInstance().removeFromRead(context, ""+id, new WSCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                    }

                    @Override
                    public void onError(Call call, Response response) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_server), ""+response.code());
                    }

                    @Override
                    public void onSuccess(Call call, Response response) {
                        JSONObject data = WSManager.getResponseJson(response);
                        try {
                            if (data == null) throw new JSONException("no JSON body");
                            ArrayList<MyReadItem> items = MyReadItem.parseData(data.getJSONArray("data"));
                            UserManager.sharedInstance().updateMyReadItems(items);
                            UserManager.sharedInstance().setReadLastSync( context, data.getString("timestamp"));
                            UserManager.sharedInstance().syncEnd(true);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    loadMyPicto();
                                    MyToast.makeText( context, R.string.book_read_removed, Toast.LENGTH_SHORT).show();
                                    delegate.albumRemoveFromRead();
                                }
                            });
                        } catch (JSONException e) {
                            UserManager.sharedInstance().syncEnd(false);
                            displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                        }
                    }
                });
            }
        }
    }

    /**
     * The flag only lengthens the confirmation toast; callers from
     * actionAddToWishlistWithDoublonAlert pass their fromFound value here.
     */
    private void actionAddToWishlist(boolean withConfirmMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("add_to_wishlist", bundle);

        androidx.appcompat.app.AlertDialog d = UserManager.sharedInstance().getUpdatingErrorDialog(context);
        if (d != null) {
            displayDialogOnMainThread(d);
        } else {
            showWaitingDialog();
            UserManager.sharedInstance().syncStart();
            WSManager.sharedInstance().addToWishlist(context, book.id, new WSCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                }

                @Override
                public void onError(Call call, Response response) {
                    UserManager.sharedInstance().syncEnd(false);
                    displayDialogOnMainThread(context.getString(R.string.error_title_server), ""+response.code());
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    JSONObject data = WSManager.getResponseJson(response);
                    try {
                        if (data == null) throw new JSONException("no JSON body");
                        ArrayList<MyWishlistItem> items = MyWishlistItem.parseData(data.getJSONArray("data"));
                        UserManager.sharedInstance().updateMyWishlistItems(items);
                        UserManager.sharedInstance().setWishlistLastSync( context, data.getString("timestamp"));
                        UserManager.sharedInstance().syncEnd(true);
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                loadMyPicto();
                                MyToast.makeText( context, R.string.book_wishlist_added, withConfirmMessage ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                                delegate.albumAddedToWishlist();
                            }
                        });
                    } catch (JSONException e) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                    }
                }
            });
        }
    }

    /**
     * Plain removal shows the standard removed toast.
     */
    private void actionRemoveFromWishlist() {
        actionRemoveFromWishlist( false );
    }

    /**
     * When fromCollection is true, a longer toast with the wishlist-to-collection message is shown
     * instead of the plain removed one. The entry id comes from dbItem when opened from the
     * wishlist, else from a book-id lookup that must find exactly one entry.
     */
    private void actionRemoveFromWishlist(final boolean fromCollection) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", book.id);
        bundle.putString("item_name", book.getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("remove_from_wishlist", bundle);
        androidx.appcompat.app.AlertDialog d = UserManager.sharedInstance().getUpdatingErrorDialog(context);
        if (d != null) {
            displayDialogOnMainThread(d);
        } else {
            String id = null;
            if (openedFrom == SubActivity.OPENED_FROM_WISHLIST && dbItem != null) {
                id = dbItem.id;
            } else {
                List ids = MyWishlistItem.findIdsWithBookId(book.id);
                if (ids.size() == 1) {
                    id = "" + ids.get(0);
                } else if (ids.size() > 1) {
                    displayDialog(context.getString(R.string.error_title), context.getString(R.string.error_tooManyAlbumInWishlist_forBookId));
                }
            }
            if (id != null) {
                showWaitingDialog();
                UserManager.sharedInstance().syncStart();
                WSManager.sharedInstance().removeFromWishlist(context, id, new WSCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                    }

                    @Override
                    public void onError(Call call, Response response) {
                        UserManager.sharedInstance().syncEnd(false);
                        displayDialogOnMainThread(context.getString(R.string.error_title_server), ""+response.code());
                    }

                    @Override
                    public void onSuccess(Call call, Response response) {
                        JSONObject data = WSManager.getResponseJson(response);
                        try {
                            if (data == null) throw new JSONException("no JSON body");
                            ArrayList<MyWishlistItem> items = MyWishlistItem.parseData(data.getJSONArray("data"));
                            UserManager.sharedInstance().updateMyWishlistItems(items);
                            UserManager.sharedInstance().setWishlistLastSync( context, data.getString("timestamp"));
                            UserManager.sharedInstance().syncEnd(true);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    loadMyPicto();
                                    MyToast.makeText( context, fromCollection ? R.string.wishlist_to_collec_confirm : R.string.book_wishlist_removed, fromCollection ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                                    delegate.albumRemoveFromWish();
                                }
                            });
                        } catch (JSONException e) {
                            UserManager.sharedInstance().syncEnd(false);
                            displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
                        }
                    }
                });
            }
        }
    } 
    /**
     * Creates and shows a dialog only when none is showing, so several pending requests share one
     * waiting dialog.
     */
    private void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(context, context.getString(R.string.dialog_wait));
            waitingDialog.show();
        }
    }
    /**
     * Uses realDismiss and then clears the field, so the next showWaitingDialog builds a new
     * dialog.
     */
    private void dismissDialog() {
        if (waitingDialog != null) {
            waitingDialog.realDismiss();
            waitingDialog = null;
        }
    }
    /**
     * Posted to the view so it runs on the UI thread. The waiting dialog is closed before the
     * error alert appears.
     */
    private void displayDialogOnMainThread(final String title, final String error) {
        view.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                displayDialog(title, error);
            }
        });
    }
    /**
     * Shows the pending-update dialog on the UI thread. It does not touch the waiting dialog,
     * which is not shown when this path is taken.
     */
    private void displayDialogOnMainThread(androidx.appcompat.app.AlertDialog d) {
        view.post(() -> d.show());
    }
    private void actionGoCompleteInfo() {
        delegate.gotoCompleteInfo();
    }
    /**
     * Single-button alert with the app dialog theme and the system alert icon; it must be called
     * on the UI thread.
     */
    private void displayDialog(String title, String msg) {
        new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(R.string.error_button_single, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }
    
    /**
     * Callbacks from the overview to its host screen. The album methods run on the UI thread after
     * a list change has been stored. The series methods receive the neighbour book id, or -1.
     */
    public interface OverViewDelegate {
        void gotoCompleteInfo();
        void albumRemoveFromCollec();
        void albumAddedToCollection();
        void albumAddedToReadlist();
        void albumRemoveFromRead();
        void albumAddedToWishlist();
        void albumRemoveFromWish();
        void serieNavNext(int book_id);
        void serieNavPrev(int book_id);
        void overview_actionBuy();
    }
}
