/*
 * Read-list version of MyItemActivity, built like the collection screen. It reuses the
 * myCollection_ view ids inside my_read_activity, so that layout must declare them. It subscribes
 * to the same three user-book notifications, adds a read-list filter bar and sets its own search
 * hint and search mode.
 */
package com.ixdatix.culturebd.activity;

import android.view.View;
import android.view.ViewGroup;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.MyItemActivity;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.controllers.app.SuggestionController;
import com.ixdatix.culturebd.controllers.myItems.FilterTopView;

public class MyReadActivity extends MyItemActivity
{
    protected int getOpenedFrom()
    {
        return OPENED_FROM_READLIST;
    }
    
    protected void init()
    {
        super.init();
        // These lookups use the myCollection_ ids; if my_read_activity lacks any of them, the
        // calls on updatingLayout and listview below fail.
        updatingLayout = this.findViewById(R.id.myCollection_updatingLayout);
        updatingLabel = this.findViewById(R.id.myCollection_updatingText);
        noBook = this.findViewById(R.id.myCollection_nobook);
        listview = this.findViewById(R.id.myCollection_listview);
        
        // Read once at init; later changes to the update state come only through the notification
        // listener.
        updatingLayout.setVisibility(UserManager.updating ? View.VISIBLE : View.GONE);
        
        // Every notification is moved onto the UI thread with runOnUiThread before
        // onNotificationReceived handles it.
        MTNotificationCenter.sharedInstance().addListener(notificationListener = (int type, Object sender) -> {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onNotificationReceived(type);
                }
            });
        }, new int[]{AppNotification.NOTIF_USER_BOOK_UPDATE_FAILED, AppNotification.NOTIF_USER_BOOK_UPDATED, AppNotification.NOTIF_USER_BOOK_START_UPDATE});
        
        listview.setFastScrollEnabled(true);
        // getOpenedFrom supplies OPENED_FROM_READLIST, so the filter bar and this screen agree on
        // the list type.
        this.filterTopView = new FilterTopView(this, getOpenedFrom(), this);
        ViewGroup topLayout = ((ViewGroup) this.findViewById(R.id.myCollection_topLayout));
        topLayout.addView(this.filterTopView.view);
        setSearchBarHint(this.getString(R.string.searchbar_placeholder_read));
    }
    
    protected int getLayoutRes()
    {
        return R.layout.my_read_activity;
    }
    
    protected String getScreenName()
    {
        return "My read list";
    }

    protected int getSearchMode() {
        return SuggestionController.MODE_READLIST;
    }



}
