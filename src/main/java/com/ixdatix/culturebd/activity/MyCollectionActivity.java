/*
 * Collection version of MyItemActivity. It supplies the layout, screen name, search mode and
 * opened-from constant. init binds the shared view fields, sets the updating banner from
 * UserManager.updating, subscribes to the three user-book notifications and adds the filter bar
 * above the list.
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

public class MyCollectionActivity extends MyItemActivity
{
    protected int getOpenedFrom()
    {
        // Also passed to FilterTopView in init, which marks the filter bar as belonging to the
        // collection.
        return OPENED_FROM_COLLEC;
    }
    
    protected void init()
    {
        super.init();
        updatingLayout = this.findViewById(R.id.myCollection_updatingLayout);
        updatingLabel = this.findViewById(R.id.myCollection_updatingText);
        noBook = this.findViewById(R.id.myCollection_nobook);
        listview = this.findViewById(R.id.myCollection_listview);

        // The banner reflects UserManager.updating only at this moment; later start, success or
        // failure events arrive through the listener below.
        updatingLayout.setVisibility(UserManager.updating ? View.VISIBLE : View.GONE);
        
        // The listener is kept in the inherited notificationListener field. Each callback is
        // re-posted with runOnUiThread before onNotificationReceived runs, and only the start,
        // updated and failed book notifications are delivered.
        MTNotificationCenter.sharedInstance().addListener(notificationListener = (int type, Object sender) -> {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onNotificationReceived(type);
                }
            });
        }, new int[] {AppNotification.NOTIF_USER_BOOK_UPDATE_FAILED, AppNotification.NOTIF_USER_BOOK_UPDATED, AppNotification.NOTIF_USER_BOOK_START_UPDATE});
        
        listview.setFastScrollEnabled(true);

        this.filterTopView = new FilterTopView(this, OPENED_FROM_COLLEC, this);
        ViewGroup topLayout = ((ViewGroup) this.findViewById(R.id.myCollection_topLayout));
        topLayout.addView(this.filterTopView.view);
        setSearchBarHint(this.getString(R.string.searchbar_placeholder_collec));
    }
    
    protected int getLayoutRes()
    {
        return R.layout.my_collection_activity;
    }

    protected String getScreenName() {
        return "My collection";
    }



    protected int getSearchMode() {
        return SuggestionController.MODE_COLLECTION;
    }



}
