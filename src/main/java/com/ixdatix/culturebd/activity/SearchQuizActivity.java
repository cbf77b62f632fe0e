/*
 * Specializes the search screen for quizzes: the "list" query requests page 1 of the quiz list,
 * the reply's "content" array is parsed into games for the list view, and tapping one routes to
 * that quiz.
 */
package com.ixdatix.culturebd.activity;

import android.view.View;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.JeuAdapter;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.Jeu;
import com.ixdatix.culturebd.models.Quiz;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchQuizActivity extends SearchJeuActivity implements JeuAdapter.CompetitionAdapterDelegate {


    /**
     * Only the parsing happens on the callback thread and the views are updated on the UI thread.
     * A missing "content" array throws, which ends on the error screen.
     */
    protected void dataReceived(JSONObject data) throws JSONException {
        final ArrayList<Jeu> quizzes = Quiz.parseJeux(data.getJSONArray("content"));

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SearchQuizActivity.this.load(quizzes);

            }
        });
    }

    private void load(ArrayList<Jeu> quizzes) {
        this.setContentScreen();

        // An empty list shows the no-result layout: size 0 gives VISIBLE, size 3 gives GONE.
        int visibility = quizzes.size() > 0 ? View.GONE : View.VISIBLE;
        this.noResult.setVisibility(visibility);

        JeuAdapter adapter = new JeuAdapter (this, quizzes, this);

        this.listView.setAdapter(adapter);
    }

    protected String getScreenName() {
        return "SearchQuiz";
    }

    // CompetitionAdapterDelegate

    public void competition_onItemSelected(String id) {
        // toQuiz may return null, in which case the tap does nothing.
        PCRouter.PCResponse pcResponse = PCRouter.sharedInstance().toQuiz(id);

        if (pcResponse != null) {
            pcResponse.navigateFromActivity(this);
        }
    }

    protected void loadQueryList(WSCallback callback) {
            // Page 1 is requested. The label is set at once, while the reply arrives later through
            // the callback.
            WSManager.sharedInstance().getQuizList(this, 1, callback);

            this.searchLabel.setText(R.string.quiz_liste_title);
    }

    protected String getType() {
        return "quiz";
    }
}
