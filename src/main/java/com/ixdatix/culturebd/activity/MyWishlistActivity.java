/*
 * Wishlist version of MyItemActivity. Besides the shared list setup, it shows a share button that
 * asks WSManager for a share link. A waiting dialog is shown first. On success the link is read
 * from the JSON body, the dialog is dismissed and ShareWishlistLinkDialog opens on the UI thread.
 * Network, server and parse failures go through displayDialogOnMainThread.
 */
package com.ixdatix.culturebd.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.MyItemActivity;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.controllers.app.SuggestionController;
import com.ixdatix.culturebd.controllers.myItems.FilterTopView;
import com.ixdatix.culturebd.dialogs.ShareWishlistLinkDialog;
import com.ixdatix.culturebd.interfaces.WSCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWishlistActivity extends MyItemActivity
{
    protected int getOpenedFrom()
    {
        return OPENED_FROM_WISHLIST;
    }
    
    protected void init()
    {
        super.init();
        updatingLayout = this.findViewById(R.id.myCollection_updatingLayout);
        updatingLabel = this.findViewById(R.id.myCollection_updatingText);
        noBook = this.findViewById(R.id.myCollection_nobook);
        listview = this.findViewById(R.id.myCollection_listview);
        
        // The banner starts from UserManager.updating, and the listener below keeps it current
        // afterwards.
        updatingLayout.setVisibility(UserManager.updating ? View.VISIBLE : View.GONE);
        
        // The listener only receives the failed, updated and start-update book notifications, each
        // re-posted to the UI thread.
        MTNotificationCenter.sharedInstance().addListener(notificationListener = (int type, Object sender) -> {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onNotificationReceived(type);
                }
            });
        }, new int[]{AppNotification.NOTIF_USER_BOOK_UPDATE_FAILED, AppNotification.NOTIF_USER_BOOK_UPDATED, AppNotification.NOTIF_USER_BOOK_START_UPDATE});
        
        listview.setFastScrollEnabled(true);

        // The filter bar is built with OPENED_FROM_WISHLIST through getOpenedFrom.
        this.filterTopView = new FilterTopView(this, getOpenedFrom(), this);

        ViewGroup topLayout = ((ViewGroup) this.findViewById(R.id.myCollection_topLayout));
        topLayout.addView(this.filterTopView.view);
        
        // The share button exists in the layout for every item screen but is made visible only
        // here, so my_wishlist_activity must contain myItem_share.
        ImageButton shareButton = this.findViewById(R.id.myItem_share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionShareWishlist();
            }
        });
        setSearchBarHint(this.getString(R.string.searchbar_placeholder_wishlist));
    }

    private void openSharePopup(String token, String link)
    {
        // Only the link is passed to the dialog.
        new ShareWishlistLinkDialog(this, link).show();
    }

    private void actionShareWishlist()
    {
        // The waiting dialog is shown before the request. On success it is dismissed in the same
        // UI-thread task that opens the share popup.
        this.showWaitingDialog();
        WSManager.sharedInstance().getWishlistShareLink(this, new WSCallback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                displayDialogOnMainThread(MyWishlistActivity.this.getString(R.string.error_title_network), MyWishlistActivity.this.getString(R.string.error_network));
            }

            @Override
            public void onError(Call call, Response response)
            {
                // A server error shows the HTTP status code as the message, for example "500".
                displayDialogOnMainThread(MyWishlistActivity.this.getString(R.string.error_title_server), "" + response.code());
            }

            @Override
            public void onSuccess(Call call, Response response)
            {
                JSONObject result = WSManager.getResponseJson(response);

                try
                {
                    // Expected body: {"success":true,"data":{"token":...,"link":...}}. When
                    // success is false the text comes from "msg". An unreadable body or a missing
                    // key shows the generic network error.
                    if (result == null) throw new JSONException("no JSON body");
                    // A missing "success" key makes getBoolean throw, which ends in the catch
                    // below and shows the network error.
                    if (result.getBoolean("success"))
                    {
                        JSONObject data = result.getJSONObject("data");
                        // Both values are read before anything is posted, so a missing "token" or
                        // "link" throws before the share popup opens.
                        String token = data.getString("token");
                        String link = data.getString("link");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                openSharePopup(token, link);
                            }
                        });
                    }
                    else
                    {
                        // With success false, the server's "msg" text is shown under the server
                        // error title.
                        String msg = result.getString("msg");
                        if (msg != null)
                        {
                            displayDialogOnMainThread(MyWishlistActivity.this.getString(R.string.error_title_server), msg);
                            return;
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    onFailure(call, null);
                }
            }
        });
    }

    protected int getLayoutRes()
    {
        return R.layout.my_wishlist_activity;
    }

    protected String getScreenName()
    {
        return "My wishlist";
    }

    protected int getSearchMode() {
        return SuggestionController.MODE_WISHLIST;
    }


}
