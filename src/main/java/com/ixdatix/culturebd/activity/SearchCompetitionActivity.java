/*
 * Competition variant of the game search screen. loadQueryList requests the first page of
 * competitions and sets the heading. dataReceived parses the "content" array into Jeu items off
 * the UI thread and posts them back, where a JeuAdapter is attached and the no-result label is
 * toggled. Choosing an item routes to that competition.
 */
package com.ixdatix.culturebd.activity;

import android.view.View;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.JeuAdapter;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.Competition;
import com.ixdatix.culturebd.models.Jeu;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCompetitionActivity extends SearchJeuActivity implements JeuAdapter.CompetitionAdapterDelegate {
    @Override
    protected void dataReceived(JSONObject json) throws JSONException{
        // getJSONArray throws JSONException when "content" is missing, and the declared throws
        // passes that to the caller.
        final ArrayList<Jeu> items = Competition.parseJeux(json.getJSONArray("content"));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(items);
            }
        });
    }

    private void load(ArrayList<Jeu> items){
        setContentScreen();
        // The no-result label is shown only for an empty list.
        noResult.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        JeuAdapter adapter = new JeuAdapter(this, items, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void competition_onItemSelected(String _id) {
        PCRouter.PCResponse response = PCRouter.sharedInstance().toCompetition(_id);
        if(response != null) {
            response.navigateFromActivity(this);
        }
    }

    @Override
    protected  void loadQueryList(WSCallback callback){
        // Always requests page 1.
        WSManager.sharedInstance().getCompetitionList(this, 1, callback);
        searchLabel.setText(R.string.competition_liste_title);
    }

    @Override
    protected String getScreenName() {
        return "SearchCompetition";
    }

    @Override
    protected String getType(){
        return "competition";
    }
}
