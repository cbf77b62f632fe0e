/*
 * Runs the navigation drawer header: it toggles between logged-in and logged-out layouts, wires
 * shortcut buttons to the user's collection, wishlist and read list, and fills two recycler lists
 * with MenuAdapter. Taps become PCRouter responses whose intents go to the MenuInterface delegate,
 * which starts the screen. MTNotificationCenter subscriptions rebuild the menu when it is
 * refreshed and the account area when the user changes.
 */
package com.ixdatix.culturebd.controllers.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.google.android.material.navigation.NavigationView;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.MenuAdapter;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.MenuManager;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.models.Menu;
import com.ixdatix.culturebd.models.MenuItem;
import com.ixdatix.culturebd.models.User;
import com.ixdatix.culturebd.view.ActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Gère le menu général */
public class MenuController implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, MenuAdapter.MenuAdapterDelegate, MTNotificationCenter.MTNotificationCenterDelegate {

    public NavigationView view;
    private Context context;
    private DrawerLayout drawer;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView2;
    private MenuAdapter mAdapter;
    private MenuAdapter mAdapter2;
    private ActionButton button_loggin;
    private View logedin_layout;
    private View logedout_layout;
    private ImageView avatar;
    private TextView pseudo;
    /**
     * Last menu returned by MenuManager; its items feed the first list.
     */
    private Menu menu;
    /**
     * Receives every intent this controller wants to start; only menu_pushActivity is called here.
     */
    private MenuInterface delegate;

    public MenuController(NavigationView v, Context c, DrawerLayout d, MenuInterface dele) {
        view = v;
        context = c;
        drawer = d;
        delegate = dele;
        init();
    }

    /**
     * The two ids are checked separately: a menu refresh rebuilds the adapters on the calling
     * thread, while a user update is posted to the view so the layout changes on the UI thread.
     */
    @Override
    public void mtnotificationCenter_notify(int id, Object infos) {
        // 1: menu changed
        if (id == AppNotification.NOTIF_MENU_REFRESHED) {
            loadMenu();
        }
        // 6: logged user updated
        if (id == AppNotification.USER_UPDATED) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    loadAccountLayout();
                }
            });
        }
    }

    /**
     * Runs once from the constructor: finds header views, styles the buttons, subscribes to menu
     * refreshes, fills the account area and menu, then subscribes to user updates.
     */
    public void init() {
        // Every control below, including both lists, is looked up in the first header view, not in
        // the drawer body.
        View head= view.getHeaderView(0);

        logedin_layout = head.findViewById(R.id.menu_logged_layout);
        logedout_layout = head.findViewById(R.id.menu_unlog_layout);

        // ActionButton wraps the found view; the login button gets the light background and
        // primary-colour text, and its clicks are passed to this controller's onClick.
        button_loggin = new ActionButton(context, head.findViewById(R.id.menu_button_loggin));
        button_loggin.setOnClickListener(this);
        button_loggin.view.setBackgroundResource(R.drawable.action_button_light);
        button_loggin.setText(context.getString(R.string.connection));
        button_loggin.text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        button_loggin.alignTextCenter();

        ActionButton button_mycollection = new ActionButton(context, head.findViewById(R.id.menu_buttonMycollection));
        button_mycollection.text.setText(context.getString(R.string.myCollection_title).toUpperCase());
        button_mycollection.setImgIcon(R.drawable.ic_picto_collection);
        button_mycollection.view.setOnClickListener(this);
        button_mycollection.alignTextCenter();

        ActionButton button_mywishlist = new ActionButton(context, head.findViewById(R.id.menu_buttonMywishlist));
        button_mywishlist.text.setText(context.getString(R.string.myWishlist_title).toUpperCase());
        button_mywishlist.setImgIcon(R.drawable.ic_picto_wishlist);
        button_mywishlist.view.setOnClickListener(this);
        button_mywishlist.alignTextCenter();

        ActionButton button_myreadlist = new ActionButton(context, head.findViewById(R.id.menu_buttonMyreadlist));
        button_myreadlist.text.setText(context.getString(R.string.myReadlist_title).toUpperCase());
        button_myreadlist.setImgIcon(R.drawable.ic_picto_read);
        // The read-list icon gets a 25 by 25 dp frame and a left icon size of 25 dp, the latter
        // converted to pixels with Pc.DpToPx.
        button_myreadlist.setImgFrame_dp(button_myreadlist.img, 25, 25, 0, 0, 5, 0);
        button_myreadlist.setLeftIconSize(Pc.DpToPx(context, 25), Pc.DpToPx(context, 25));
        button_myreadlist.view.setOnClickListener(this);
        button_myreadlist.alignTextCenter();

        avatar = head.findViewById(R.id.menu_avatar);
        pseudo = head.findViewById(R.id.menu_pseudo);
        // Avatar taps open the account only when logged in; see onClick.
        avatar.setOnClickListener(this);


        view.setNavigationItemSelectedListener(this);

        recyclerView = head. findViewById(R.id.menu_recycleView);
        recyclerView2 = head. findViewById(R.id.menu_recycleView2);
        // Subscribed before loadMenu, so any refresh notification from here on rebuilds the lists.
        MTNotificationCenter.sharedInstance().addListener(this, AppNotification.NOTIF_MENU_REFRESHED);

        loadAccountLayout();
        loadMenu();

        // Notifications
        MTNotificationCenter.sharedInstance().addListener(this, AppNotification.USER_UPDATED);
    }

    private void loadAccountLayout() {
        // Picks the visible header layout from the login state; for a logged-in user it loads the
        // avatar URL into the image view through ImageLoader and shows the pseudo.
        if (UserManager.sharedInstance().isLogged(context)) {
            logedin_layout.setVisibility(View.VISIBLE);
            logedout_layout.setVisibility(View.GONE);
            User user = UserManager.sharedInstance().getUser(context);
            ImageLoader.getInstance().displayImage(user.avatar, avatar, ImageLoaderHelper.sharedInstance().getOption_liste_avatar());
            pseudo.setText(user.pseudo);
        } else {
            logedin_layout.setVisibility(View.GONE);
            logedout_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds new adapters and sets them on both lists, replacing earlier ones, so it can
     * repeat on every refresh notification.
     */
    private void loadMenu() {
        menu = MenuManager.sharedInstance().getBurgerMenu(context);

        mAdapter = new MenuAdapter(context, menu.items, this);
        mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                MenuItem menu = (MenuItem) mAdapter.getParentItemList().get(position);
                if (menu.items != null) {
                    menu.items.size();
                }
            }

            @Override
            public void onListItemCollapsed(int i) {
                MenuItem menu = (MenuItem) mAdapter.getParentItemList().get(i);
                if (menu.items != null) {
                    menu.items.size();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));


        // The second list always starts from an empty item list, so it shows nothing from
        // MenuManager.
        ArrayList<MenuItem> rest= new ArrayList<>();

        mAdapter2 = new MenuAdapter(context, rest, this);
        recyclerView2.setAdapter(mAdapter2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Dispatches on the clicked view id. The avatar opens the account only when logged in, the
     * login button opens the connection screen only when logged out, and the three list shortcuts
     * show a not-logged dialog instead of navigating when no user is logged in. Any other id shows
     * a toast with that id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_avatar: {
                if (UserManager.sharedInstance().isLogged(context)) {
                    navigateToPC(PCRouter.sharedInstance().toAccount());
                }
            }break;
            case R.id.menu_button_loggin: {
                if (!UserManager.sharedInstance().isLogged(context)) {
                    navigateToPC(PCRouter.sharedInstance().toConnection());
                }
            }break;
            case R.id.menu_buttonMycollection: {
                if (UserManager.sharedInstance().isLogged(context)) {
                    navigateToPC(PCRouter.sharedInstance().toMyCollection(context));
                } else {
                    UserManager.sharedInstance().showNotLoggedDialog(context);
                }
            } break;
            case R.id.menu_buttonMywishlist: {
                if (UserManager.sharedInstance().isLogged(context)) {
                    navigateToPC(PCRouter.sharedInstance().toMyWishlist(context));
                } else {
                    UserManager.sharedInstance().showNotLoggedDialog(context);
                }
            } break;
            case R.id.menu_buttonMyreadlist: {
                if (UserManager.sharedInstance().isLogged(context)) {
                    navigateToPC(PCRouter.sharedInstance().toMyReadlist(context));
                } else {
                    UserManager.sharedInstance().showNotLoggedDialog(context);
                }
            } break;
            default:Toast.makeText(context, "Clic unimplemented button " + v.getId(), Toast.LENGTH_SHORT).show();break;
        }
    }

    /**
     * A null response from PCRouter is ignored; unlike onMenuNavigate, the drawer is not closed
     * here.
     */
    private void navigateToPC(PCRouter.PCResponse rep) {
        if (rep != null) {
            Intent intent = rep.getIntent(context);
            delegate.menu_pushActivity(intent);
        }
    }

    /**
     * Called by MenuAdapter with an item's url; only a match from PCRouter.matchRoute starts an
     * activity and closes the drawer, so an unknown url leaves the drawer open.
     */
    @Override
    public void onMenuNavigate(String url) {
        PCRouter.PCResponse rep = PCRouter.sharedInstance().matchRoute(url);
        if (rep != null) {
            delegate.menu_pushActivity(rep.getIntent(context));
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item) {
        item.getItemId();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Implemented by the host of this controller and of NavigationController, which calls
     * menu_pushActivity and menu_popToMyCollection.
     */
    public interface MenuInterface {
        void menu_popToShowcase();
        void menu_popToMyCollection();
        void menu_pushActivity(Intent i);
        void menu_popToAccount();
    }
}
