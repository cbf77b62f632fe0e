/*
 * Hosts the app's home screen. onCreate sets up the toolbar, drawer toggle and icon fonts,
 * registers URL patterns with the shared PCRouter, touches each local table and starts background
 * refreshes. It then builds the menu and navigation controllers and shows the showcase. Incoming
 * intents go through loadIntent, which sends a PARAM_OPEN_ACTION extra or an ACTION_VIEW URI
 * through the router; a routed launch removes the starting mask, otherwise AppStartingMask takes
 * over. The toolbar scan action starts a barcode scan whose result opens a book, and coming back
 * from that book restarts the scan.
 */
package com.ixdatix.culturebd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.AppRaterManager;
import com.ixdatix.culturebd.components.FirebaseAnalyticsHelper;
import com.ixdatix.culturebd.components.FlutterHelper;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.MenuManager;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.push.MTPushHelper;
import com.ixdatix.culturebd.controllers.app.AppStartingMask;
import com.ixdatix.culturebd.controllers.app.MenuController;
import com.ixdatix.culturebd.controllers.app.NavigationController;
import com.ixdatix.culturebd.controllers.app.SuggestionController;
import com.ixdatix.culturebd.controllers.home.ShowcaseController;
import com.ixdatix.culturebd.models.db.DB_Author;
import com.ixdatix.culturebd.models.db.DB_Author_job;
import com.ixdatix.culturebd.models.db.DB_Block;
import com.ixdatix.culturebd.models.db.DB_Block_Detail;
import com.ixdatix.culturebd.models.db.DB_Book;
import com.ixdatix.culturebd.models.db.DB_Collection;
import com.ixdatix.culturebd.models.db.DB_Format;
import com.ixdatix.culturebd.models.db.DB_Lieu;
import com.ixdatix.culturebd.models.db.DB_Mt_Serie;
import com.ixdatix.culturebd.models.db.DB_My_Collection_Item;
import com.ixdatix.culturebd.models.db.DB_My_Read_Item;
import com.ixdatix.culturebd.models.db.DB_My_Wishlist_Item;
import com.ixdatix.culturebd.models.db.DB_Oeuvre;
import com.ixdatix.culturebd.models.db.DB_Oeuvre_Author;
import com.ixdatix.culturebd.models.db.DB_Serie;
import com.ixdatix.culturebd.models.db.DB_Tag;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends AppCompatActivity
        implements MenuController.MenuInterface, MTNotificationCenter.MTNotificationCenterDelegate, View.OnClickListener {

    /**
     * Intent extra key read by loadIntent. Its value is a route string for PCRouter.matchRoute,
     * and when it is non-empty the intent's ACTION_VIEW data is never looked at, even if the route
     * fails to match.
     */
    public static final String PARAM_OPEN_ACTION = "paramOpenAction";
    public static final int MIN_SW_FOR_ROTATION = 600;
    private NavigationController navigationController;
    private MenuController menuController;
    private DrawerLayout drawer;
    private ShowcaseController showcaseController;
    private AppStartingMask appStartingMask;
    private TextView bar_cart_count;
    private SuggestionController suggestionController;
    
    /**
     * Set in onCreate, so it holds the most recently created instance of this activity.
     */
    public static Context mainContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        MainActivity.mainContext = this;
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        setTitle("");
        Iconify.with(new FontAwesomeModule());
        Iconify.with(new MaterialModule());
        FirebaseAnalyticsHelper.init(this);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button; syncState matches the
        // indicator to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.barBackgroundColor));
        // Set after the toggle has synced, so this drawable replaces the indicator the toggle put
        // on the toolbar.
        toolbar.setNavigationIcon(R.drawable.ic_nav_burger);
        // When the portrait_only resource is false, the requested orientation is left unchanged.
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Routes must be registered before loadIntent runs below, since it matches incoming links
        // against this table; moving this call later would make every launch link fail to match.
        registerUrlMap();
        initDB();
        refreshExternal();
    
        MTPushHelper.sharedInstance().registerIfNeeded(this);
    
        AppRaterManager.sharedInstance().init(this);
    
        ImageLoaderHelper.sharedInstance().getImageLoader(this);
    
        // This activity is passed as the MenuInterface, so drawer menu choices come back to the
        // menu_ methods below.
        menuController = new MenuController((NavigationView) findViewById(R.id.nav_view), this, drawer, this);
    
        // Screens inside the contentView flipper are managed by this controller; onBackPressed and
        // the menu callbacks go through it.
        navigationController = new NavigationController(((ViewFlipper)findViewById(R.id.contentView)), this, this);
    
        // menu_popToShowcase and onActivityResult read the field.
        this.showcaseController = new ShowcaseController(this);
        // The showcase becomes the root screen that menu_popToShowcase returns to.
        navigationController.popToViewController(showcaseController);
    
        FlutterHelper.init(this);
    
        // A matched route has already opened another screen, so the starting mask is hidden and
        // detached from the drawer at once instead of being handed to AppStartingMask.
        if (!loadIntent(getIntent()))
        {
            appStartingMask = new AppStartingMask(findViewById(R.id.main_startingMask), this, drawer);
        }
        else
        {
            View startingMask = MainActivity.this.findViewById(R.id.main_startingMask);
            // Only acts while the mask is still shown, so a mask already set to GONE is not
            // removed again.
            if (startingMask.getVisibility() != View.GONE)
            {
                startingMask.setVisibility(View.GONE);
                drawer.removeView(startingMask);
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Returns true only when a route matched and navigation started. Example: an extra of
     * "/manga/x/y" fits "/manga/:serie/:composed" and opens BookActivity. A non-empty extra that
     * matches nothing returns false without falling back to the intent data.
     */
    protected boolean loadIntent(Intent intent)
    {
        String pendingAction = intent.getStringExtra(PARAM_OPEN_ACTION);
        Log.e("pendingAction", "pendingaction : " + pendingAction);
        
        if (!Utils.isNullOrEmpty(pendingAction))
        {
            PCRouter.PCResponse response = PCRouter.sharedInstance().matchRoute(pendingAction);
            if (response != null)
            {
                response.navigateFromActivity(this);
                return true;
            }
        }
        else
        {
            String action = intent.getAction();
            // compareToIgnoreCase returning 0 means the action equals ACTION_VIEW, ignoring case.
            if (action != null && action.compareToIgnoreCase(Intent.ACTION_VIEW) == 0)
            {
                Uri data = intent.getData();
                if (data != null && !Utils.isNullOrEmpty(data.toString()))
                {
                    PCRouter.PCResponse response = PCRouter.sharedInstance().matchRoute(data.toString());
                    if (response != null)
                    {
                        response.navigateFromActivity(this);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is wrapped by ViewPump so its inflation interceptors apply to every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The result is ignored here: onCreate has already dealt with the starting mask, and an
        // unmatched link simply leaves the current screen in place.
        loadIntent(intent);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reported on every resume, including each return from a screen opened on top of this one.
        SubActivity.sendScreenName(this.getScreenName());
    }
    
    /**
     * Reads the row with id 1 from each model table, DB_Collection twice, and discards the
     * results. Then, if DB_Serie holds any rows, asks UserManager to reset the local database. An
     * empty DB_Serie table leaves the data as it is.
     */
    private void initDB()
    {
        DB_Collection.findById(DB_Collection.class, 1L);
        DB_Block.findById(DB_Block.class, 1L);
        DB_Author_job.findById(DB_Author_job.class, 1L);
        DB_Author.findById(DB_Author.class, 1L);
        DB_Collection.findById(DB_Collection.class, 1L);
        DB_Format.findById(DB_Format.class, 1L);
        DB_Lieu.findById(DB_Lieu.class, 1L);
        DB_Serie.findById(DB_Serie.class, 1L);
        DB_Mt_Serie.findById(DB_Mt_Serie.class, 1L);
        DB_Oeuvre.findById(DB_Oeuvre.class, 1L);
        DB_Oeuvre_Author.findById(DB_Oeuvre_Author.class, 1L);
        DB_Book.findById(DB_Book.class, 1L);
        DB_Block_Detail.findById(DB_Block_Detail.class, 1L);
        DB_My_Collection_Item.findById(DB_My_Collection_Item.class, 1L);
        DB_My_Wishlist_Item.findById(DB_My_Wishlist_Item.class, 1L);
        DB_My_Read_Item.findById(DB_My_Read_Item.class, 1L);
        DB_Tag.findById(DB_Tag.class, 1L);
        
        if (DB_Serie.count(DB_Serie.class) > 0)
            UserManager.sharedInstance().resetLocalDB(this);
    }
    
    /**
     * The user refresh runs only for a logged-in user; the menu, sale place and country refreshes
     * run on every launch.
     */
    private void refreshExternal()
    {
        if (UserManager.sharedInstance().isLogged(this))
            UserManager.sharedInstance().refreshUserAsync(this);
    
        MenuManager.sharedInstance().refreshBurgerMenuAsync(this);
        MenuManager.sharedInstance().refreshSaleplaceAsync(this);
        MenuManager.sharedInstance().refreshCountries(this);
    }
    
    /**
     * Segments written as ":name" are placeholders. Album, manga and comics paths each map to
     * BookActivity with one to three segments. Redirect targets are themselves mapped paths:
     * "/index/quiz" becomes "/search/quiz/query/list", which fits "/search/quiz/query/:query" with
     * query "list".
     */
    private void registerUrlMap()
    {
        PCRouter router = PCRouter.sharedInstance();
        
        router.map("/album-bd/:composed", BookActivity.class);
        router.map("/album-bd/:serie/:composed", BookActivity.class);
        router.map("/album-bd/:serie/:composed/:action", BookActivity.class);
        
        router.map("/manga/:composed", BookActivity.class);
        router.map("/manga/:serie/:composed", BookActivity.class);
        router.map("/manga/:serie/:composed/:action", BookActivity.class);
        
        router.map("/comics/:composed", BookActivity.class);
        router.map("/comics/:serie/:composed", BookActivity.class);
        router.map("/comics/:serie/:composed/:action", BookActivity.class);
        
        router.map("/ma-collection", MyCollectionActivity.class);
        
        router.map("/ma-wishlist", MyWishlistActivity.class);
        router.map("/ma-wishlist/:action", BookActivity.class);

        router.map("/search/query", SearchActivity.class);
        router.map("/search/competition/text/:text", SearchCompetitionActivity.class);
        router.map("/search/competition/query/:query", SearchCompetitionActivity.class);
        router.map("/search/quiz/query/:query", SearchQuizActivity.class);
        
        router.map("/serie/:composed", SerieActivity.class);
        router.map("/jeux-concours/:composed", CompetitionActivity.class);
        router.map("/quiz/:composed", QuizActivity.class);

        // The two "/flt" redirects below give this pattern the openPage values "wishlist-de" and
        // "quizRank".
        router.map("/flt/:openPage", ZooFlutterActivity.class);
        
        router.redirect("/index/jeu-concours", "/search/competition/query/list");
        router.redirect("/index/quiz", "/search/quiz/query/list");

        router.redirect("/wishlist-de", "/flt/wishlist-de");
        router.redirect("/quiz/rank", "/flt/quizRank");
        
    }

    protected String getScreenName() {
        return "Home page";
    }
    
    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer. Otherwise NavigationController.back gets a turn, and
        // only when it returns false does the activity's default back handling run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (!navigationController.back())
                super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);


            // A new SuggestionController is built each time the options menu is created, bound to
            // that menu instance.
            suggestionController = new SuggestionController(this, menu);


        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        
        switch (id)
        {
            // The scan result comes back through onActivityResult under
            // IntentIntegrator.REQUEST_CODE.
            case R.id.action_scan:
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.initiateScan();
                return true;
        }
        
        return super.onOptionsItemSelected(item);
    }


    //region MenuController.MenuInterface
    @Override
    public void menu_popToShowcase()
    {
        navigationController.popToViewController(showcaseController);
    }
    
    @Override
    public void menu_popToMyCollection()
    {
        // The collection is opened through the router as its own activity, not inside the
        // navigation controller.
        PCRouter.sharedInstance().toMyCollection(this).navigateFromActivity(this);
    }
    
    @Override
    public void menu_popToAccount()
    {
        Intent intent;
        // Logged-in users get AccountActivity, anyone else ConnectionActivity; both are opened
        // through the navigation controller.
        if (UserManager.sharedInstance().isLogged(this))
            intent = new Intent(this, AccountActivity.class);
        else
        {
            intent = new Intent(this, ConnectionActivity.class);
        }
        navigationController.navigateToActivity(intent);
    }
    
    /// BARCODE
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        
        if (requestCode == IntentIntegrator.REQUEST_CODE)
        {
            boolean processed = false;
            //retrieve scan result
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            
            // Non-empty scan content is passed to toBook as the book identifier. A cancelled or
            // empty scan reloads the showcase instead.
            if (scanningResult != null && scanningResult.getContents() != null && scanningResult.getContents().length() > 0)
            {
                
                String content = scanningResult.getContents();
                // Opened with REQUEST_CODE_BARCODE so that returning from the book reaches the
                // branch below and starts a new scan.
                PCRouter.sharedInstance().toBook(content, true).navigateFromActivity(this, BookActivity.REQUEST_CODE_BARCODE);
                processed = true;
            }
            
            if (!processed && showcaseController != null)
                showcaseController.askViewReload();
        }
        else if (requestCode == BookActivity.REQUEST_CODE_BARCODE)
        {
            // Runs whatever result code the book screen returned, so scanning continues until a
            // scan is cancelled or comes back empty.
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.initiateScan();
        }
    }

    //endregion

    @Override
    public void menu_pushActivity(Intent i)
    {
        MainActivity.this.startActivity(i);
        // The slide animation is applied right after startActivity so it covers this transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

        }
    }

    @Override
    public void mtnotificationCenter_notify(int type, Object sender)
    {
    }
}
