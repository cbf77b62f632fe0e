/*
 * Runs a search screen for games. It reads a query and a text from the launching intent, logs a
 * search event, then fetches results through a web-service callback that switches between the
 * loading, error and content screens. The fetch and the result handling are empty hooks here;
 * subclasses fill in loadQueryList, dataReceived and getType, and this class decides when each one
 * is reached. Screen state lives in the view fields, which init must set before loadIntent runs
 * the first load.
 */
package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.adapter.JeuAdapter;
import com.ixdatix.culturebd.components.FirebaseAnalyticsHelper;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchJeuActivity extends SubActivity implements JeuAdapter.CompetitionAdapterDelegate {

    /**
     * Extras read from the launching intent; either may be null. A non-empty query decides which
     * list is fetched, while the text is only logged and tested for emptiness.
     */
    protected String param_text;
    protected String param_query;

    /**
     * The loading, content and no-connection panes are switched as a set by the three screen
     * methods; noResult is toggled on its own by subclasses.
     */
    protected View loadingView;
    protected View noResult;
    protected View contentView;
    protected TextView searchLabel;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_competition_activity);
        // init must come before loadIntent, because load switches to the loading screen at once
        // through the views found in init.
        this.init();
        this.loadIntent(this.getIntent());
    }

    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);
        this.param_query = intent.getStringExtra("query");
        this.param_text = intent.getStringExtra("text");
        this.load();

        // The search event carries the raw extras, which may be null, plus the subclass's content
        // type, e.g. "quiz" for SearchQuizActivity.
        Bundle params = new Bundle();
        params.putString("search_term", this.param_text);
        params.putString("search_query", this.param_query);
        params.putString("search_content_type", this.getType());
        FirebaseAnalyticsHelper.logEventIfSafe("search", params);
    }

    protected void init() {
        super.init();
        this.loadingView = this.findViewById(R.id.loading_layout);
        this.contentView = this.findViewById(R.id.search_contentLayout);
        this.searchLabel = this.findViewById(R.id.search_label);
        this.listView = this.findViewById(R.id.search_listview);
        this.noResult = this.findViewById(R.id.search_noresult_layout);
    }

    /**
     * noConnectionView comes from SubActivity. Each screen method sets every pane, so no mix of
     * screens stays visible; content uses INVISIBLE, so it keeps its layout space while hidden.
     */
    protected void setLoadingScreen() {
        this.noConnectionView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.INVISIBLE);
    }

    protected void setErrorScreen() {
        this.showNoConnectionView();
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.INVISIBLE);
    }

    protected void setContentScreen() {
        this.noConnectionView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading screen, then picks the request from param_query: only the exact value
     * "list" calls loadQueryList. An empty query together with an empty text shows the error
     * screen at once.
     */
    private void load() {
        this.setLoadingScreen();
        WSCallback wsCallback = new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Web-service callbacks may arrive off the main thread, so view changes are posted
                // with runOnUiThread.
                SearchJeuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchJeuActivity.this.setErrorScreen();
                    }
                });
            }

            @Override
            public void onError(Call call, Response response) {
                SearchJeuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchJeuActivity.this.setErrorScreen();
                    }
                });
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // Only a reply whose "success" flag is true reaches dataReceived. A false flag,
                // unparsable JSON or a missing "data" object shows the error screen.
                if (!Utils.isNullOrEmpty(SearchJeuActivity.this.param_query)) {
                    // getResponseJson may return null, which counts as a failed reply below.
                    JSONObject jsonObj = WSManager.getResponseJson(response);
                    try {
                        if (jsonObj != null && jsonObj.getBoolean("success")) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            SearchJeuActivity.this.dataReceived(data);
                        } else {
                            onError(call, response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError(call, response);
                    }
                }        else {
                    WSManager.getResponseJsonArrayData(response);

                    SearchJeuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            }
        };

        if (!Utils.isNullOrEmpty(this.param_query)) {
            // compareTo == 0 is an exact, case-sensitive match, so "List" does not match.
            if (this.param_query.compareTo("list") == 0) {
                this.loadQueryList(wsCallback);
            }
        } else if (Utils.isNullOrEmpty(this.param_text)) {
            this.setErrorScreen();
        }
    }

    /**
     * Hook for subclasses: start the list request and report through the given callback. It is
     * empty here, so nothing is fetched.
     */
    protected void loadQueryList(WSCallback callback) {

    }

    /**
     * Hook called on the callback thread with the reply's "data" object. A JSONException thrown
     * here is caught in onSuccess and ends on the error screen.
     */
    protected void dataReceived(JSONObject content) throws JSONException {

    }

    @Override
    protected String getScreenName() {
        return "SearchJeu";
    }

    // CompetitionAdapterDelegate

    public void competition_onItemSelected(String id) {
    }

    /**
     * Content type sent as "search_content_type" in the analytics event.
     */
    protected String getType() {
        return "jeu";
    }
}
