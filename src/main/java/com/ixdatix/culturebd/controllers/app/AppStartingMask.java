/*
 * Shows a startup mask over the drawer while start messages are fetched, then removes it and shows
 * queued messages one dialog at a time. The mask goes on the first of failure, error reply, empty
 * list, received messages or the timeout; removeMask ignores later calls. Closing a dialog shows
 * the next message.
 */
package com.ixdatix.culturebd.controllers.app;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.StartMsgManager;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.dialogs.StartMsgDialog;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.StartMsg;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Déclanche l'animation au démarage de l'application*/
public class AppStartingMask implements StartMsgDialog.StartMsgDialogDelegate {

    private Activity context;
    private View view;
    private DrawerLayout drawer;
    private static int MAX_DISPLAY_TIME_IN_MILLS = 4000;

    public AppStartingMask(View v, Activity c, DrawerLayout d) {
        view = v;
        context = c;
        drawer = d;
        init();
    }

    private void init() {
        if (view != null) {
            // Runs before the request and before any removeMask call can reach popMsg.
            StartMsgManager.sharedInstance().loadLocalMsg(context);
            view.setVisibility(View.VISIBLE);


            // These callbacks may run off the main thread, so every UI change is posted to a view.
            WSManager.sharedInstance().getStartMsg(context, new WSCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            removeMask();
                        }
                    });
                }

                @Override
                public void onError(Call call, Response response) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            removeMask();
                        }
                    });
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    JSONObject json=WSManager.getResponseJson(response);
                    // An unparsable body is handled like an error reply, which removes the mask.
                    if (json == null) {
                        onError(call, response);
                        return;
                    }
                    try {
                        JSONArray actus = json.getJSONArray("data");
                        if(actus!=null) {
                            final ArrayList<StartMsg> msgs= StartMsg.parse(actus);
                            if (msgs != null && msgs.size() > 0) {
                                drawer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startMsgReceived(msgs);
                                    }
                                });
                            } else {
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeMask();
                                    }
                                });
                            }
                        }
                        // If "data" is missing, getJSONArray throws before any post, so only the
                        // timeout removes the mask; a missing "timestamp" throws after the post
                        // and only skips saving it.
                        String ts= json.getString("timestamp");
                        StartMsgManager.sharedInstance().setLastTimestamp(context, ts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Fallback that removes the mask after MAX_DISPLAY_TIME_IN_MILLS (4000 ms) even if no
            // callback has.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeMask();
                }
            }, MAX_DISPLAY_TIME_IN_MILLS);
        }
    }

    private void removeMask() {
        // GONE marks the mask as removed, so the timeout and a callback cannot both detach it and
        // start two dialog chains.
        if(view.getVisibility()!= View.GONE) {
            view.setVisibility(View.GONE);
            drawer.removeView(view);
            displayMsg();
        }
    }

    private void displayMsg() {
        // Takes the next queued message; null ends the chain.
        StartMsg msg= StartMsgManager.sharedInstance().popMsg(context);
        if(msg!=null) {
            StartMsgDialog dialog= new StartMsgDialog(context, msg, this);
            dialog.show();
        }
    }

    private void startMsgReceived(final ArrayList<StartMsg> msgs) {
        // If the timeout already removed the mask, removeMask does nothing here, so no dialog
        // opens on this path.
        StartMsgManager.sharedInstance().appendToDisplayMSG(context, msgs);
        removeMask();
    }

    @Override
    public void smsg_onClose() {
        displayMsg();
    }

    @Override
    public void smsg_navigateTo(PCRouter.PCResponse rep) {
        rep.navigateFromActivity(context);
    }
}
