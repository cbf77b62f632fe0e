/*
 * Base activity for the app's secondary screens. It locks orientation, wraps the context for
 * ViewPump, sets up a toolbar with logo and back arrow, adds a search menu with suggestions and an
 * optional no-connection panel, and provides dialog helpers. Subclasses call init() after
 * setContentView, then customise through getMenuResId, getSuggestionMode, onMenuClic, loadIntent,
 * reload and getScreenName. A search hint set before the menu exists is held in searchView_hint
 * until onCreateOptionsMenu creates the SuggestionController. Scanning runs in a loop: the scan
 * action returns a barcode, the barcode opens a book with REQUEST_CODE_BARCODE, and coming back
 * from that request starts a new scan.
 */
package com.ixdatix.culturebd.activity.abs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.BookActivity;
import com.ixdatix.culturebd.activity.MainActivity;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.AppRaterManager;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.controllers.app.SuggestionController;
import com.ixdatix.culturebd.dialogs.WaitingDialog;
import com.ixdatix.culturebd.view.ActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class SubActivity extends AppCompatActivity implements MTNotificationCenter.MTNotificationCenterDelegate, View.OnClickListener {

    /**
     * Codes for which of the user's lists a screen was opened from; MyItemActivity compares
     * getOpenedFrom() against them and passes them to the router.
     */
    public static int OPENED_FROM_NOTHING = 0;
    public static int OPENED_FROM_COLLEC = 1;
    public static int OPENED_FROM_WISHLIST = 2;
    public static int OPENED_FROM_READLIST = 3;
    protected View noConnectionView;
    protected WaitingDialog waitingDialog;
    private Toolbar toolbar;
    private ImageView toolbar_logo;
    private TextView toolbar_title;
    /**
     * Created only in onCreateOptionsMenu when a toolbar was found; until then searchView_hint
     * holds any requested hint.
     */
    private SuggestionController suggestionController;
    private String searchView_hint;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate overloads go through the private onCreate, so the shared setup runs
        // whichever one the system calls.
        onCreate();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState, final PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        onCreate();
    }

    private void onCreate() {
        // The portrait lock comes from a boolean resource, so configuration-specific resources
        // decide which devices are locked.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ImageLoaderHelper.sharedInstance().getImageLoader(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Remove the activty as listener on global notification center
        final MTNotificationCenter notificationCenter = MTNotificationCenter.sharedInstance();
        // Removes this activity only from NOTIF_CART_UPDATED.
        notificationCenter.removeListener(this, AppNotification.NOTIF_CART_UPDATED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a toolbar no menu is inflated and no SuggestionController exists, but the method
        // still returns true.
        if (toolbar != null) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(getMenuResId(), menu);
            // Configure the search view
            suggestionController = new SuggestionController(this, menu, getSuggestionMode());
            if (searchView_hint != null) {
                suggestionController.setSearchViewHint(searchView_hint);
            }
        }
        return true;
    }

    protected void setSearchBarHint(final String hint) {
        // Applies the hint at once if the menu exists; otherwise stores it for
        // onCreateOptionsMenu.
        if (suggestionController != null) {
            suggestionController.setSearchViewHint(hint);
        } else {
            searchView_hint = hint;
        }
    }

    /**
     * Looks up R.id.toolbar, so init() must run after setContentView. The toolbar starts with its
     * text title hidden and the logo showing; tapping the logo goes home.
     */
    private void init_bar() {
        // Custom toolbar load
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.barBackgroundColor));

            this.toolbar_title = toolbar.findViewById(R.id.bar_title);
            toolbar_title.setVisibility(View.GONE);
            toolbar_title.setText(R.string.back);

            this.toolbar_logo = toolbar.findViewById(R.id.bar_logo);
            toolbar_logo.setVisibility(View.VISIBLE);
            toolbar_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goHome();
                }
            });
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable myIcon = ContextCompat.getDrawable(this, R.drawable.ic_nav_arrowback);
        // The back arrow drawable is tinted with colorPrimary before it becomes the up indicator.
        myIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(myIcon);
        setTitle(R.string.back);
    }

    protected void setToolbarTitle(final String title) {
        // Swaps the logo for a text title; it relies on init_bar having found a toolbar, since
        // toolbar_title is only set there.
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_logo.setVisibility(View.GONE);
        toolbar_title.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends getScreenName() on every resume, so subclasses override it to name their screen.
        sendScreenName(getScreenName());
    }

    protected void setToolbarTitle(int title_ressource_id) {
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_logo.setVisibility(View.GONE);
        toolbar_title.setText(title_ressource_id);
    }

    private void goHome() {
        final Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in the task and removes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
    }

    protected void reload() {
        // Empty definition, subclass should implements this method based on their needs
    }

    public void showNoConnectionView() {
        this.noConnectionView.setVisibility(View.VISIBLE);
    }

    private void loadNoConnectionView() {
        {
            // The no-connection panel gets two buttons: one opens the user's collection, the other
            // calls the reload() hook.
            final ActionButton myBookButton = new ActionButton(this, findViewById(R.id.noConnection_myBook_button));
            myBookButton.text.setText(R.string.showcase_noConnection_button);
            myBookButton.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMyCollec();
                }
            });
        }
        {
            final ActionButton reloadButton = new ActionButton(this, findViewById(R.id.noConnection_reload_button));
            reloadButton.text.setText(R.string.showcase_noConnection_reload_button);
            reloadButton.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }

    private void goToMyCollec() {
        PCRouter.sharedInstance().toMyCollection(this).navigateFromActivity(this);
    }

    protected void init() {
        init_bar();

        {
            // Load the iconify library
            Iconify.with(new FontAwesomeModule());
            Iconify.with(new MaterialModule());
            Iconify.with(new MaterialCommunityModule());
        }

        {
            // Set up the no-connection view if the layout has one
            this.noConnectionView = findViewById(R.id.noConnection_layout);
            if (this.noConnectionView != null) {
                loadNoConnectionView();
            }
        }
        // Called once per init(), so each displayed sub-screen reports itself to the rater
        // manager.
        AppRaterManager.sharedInstance().onActivityDisplay(this);
    }

    public static void sendScreenName(final String screen_string) {
    }

    protected String getScreenName() {
        return "Sub Activity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar back arrow closes the screen with the same slide animation as the back
            // button.
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
                return true;
            }
            case R.id.action_scan: {
                new IntentIntegrator(this).initiateScan();
                return true;
            }
            default: {
                // Subclasses handle their own items in onMenuClic; returning false falls through
                // to the framework.
                if (onMenuClic(item)) {
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }
        }
    }

    protected int getMenuResId() {
        return R.menu.main;
    }

    protected int getSuggestionMode() {
        return SuggestionController.MODE_WEB;
    }

    protected boolean onMenuClic(MenuItem item) {
        // Default definition - always return false
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets new intents through the same loadIntent hook that MyItemActivity
        // calls in onCreate.
        loadIntent(intent);
    }

    protected void loadIntent(final Intent intent) {
        // Does nothing by default
    }

    @Override
    public void mtnotificationCenter_notify(int notification_code, Object object) {
        // Default definition: does nothing
    }

    @Override
    public void onClick(View view) {
        // Nothing
    }

    protected void displayDialogOnMainThread(final String title, final String desc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The waiting dialog is dismissed first, so the alert never sits under a spinner.
                dismissDialog();
                displayDialog(title, desc);
            }
        });
    }

    protected void displayDialogOnMainThread(AlertDialog dialog) {
        runOnUiThread(() -> {
            dialog.show();
        });
    }

    protected void displayDialog(String title, String content) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme_AlertDialog))
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.error_button_single, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    protected void showWaitingDialog() {
        // At most one waiting dialog exists; dismissDialog nulls the field so the next call
        // creates a new one.
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this, getString(R.string.dialog_wait));
            waitingDialog.show();
        }
    }

    protected void dismissDialog() {
        if (waitingDialog != null) {
            waitingDialog.realDismiss();
            waitingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A non-empty scanned barcode opens the book page for a result; when that request returns,
        // the scanner starts again.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // Barcode scan
            final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                final String barcode = scanResult.getContents();
                if (barcode != null && barcode.length() > 0) {
                    PCRouter.sharedInstance().toBook(barcode, true).navigateFromActivity(this, BookActivity.REQUEST_CODE_BARCODE);
                }
            }
        } else if (requestCode == BookActivity.REQUEST_CODE_BARCODE) {
            // Book may return us here if barcode button is pressed
            // If so, then prompt scan again
            new IntentIntegrator(this).initiateScan();
        }
    }

}
