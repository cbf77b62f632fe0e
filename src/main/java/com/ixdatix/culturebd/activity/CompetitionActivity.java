/*
 * Shows one competition screen by reading an id from the "composed" intent extra, fetching that
 * competition from the web service and rendering it in one state: ended, already played, playable
 * or blocked. onCreate runs init, which binds the views and registers for USER_UPDATED, and then
 * loadIntent; this order matters because load(int) touches views that init assigns. load(int)
 * shows the loading screen and requests the competition. Its callbacks pass view work to
 * runOnUiThread, and a parsed Competition reaches load(Competition), which picks the state panels
 * and fills the related-book list and the correct-answer list. The play button opens
 * QuestionResponseDialog, whose qrdialog_sendResponse posts the answers and then reloads the same
 * competition_id.
 */
package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.MyToast;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.dialogs.QuestionResponseDialog;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.Around;
import com.ixdatix.culturebd.models.Competition;
import com.ixdatix.culturebd.models.CompetitionQuestionResponse;
import com.ixdatix.culturebd.view.ActionButton;
import com.ixdatix.culturebd.view.MTImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionActivity extends SubActivity implements QuestionResponseDialog.QuestionResponseDialogDelegate {
    /**
     * Id of the competition being shown; it stays -1 until load(int) runs and is reused by the
     * USER_UPDATED reload and by the reload after playing.
     */
    private int competition_id;

    private TextView winnersLabel;
    private TextView winners;
    private View loadingView;
    private View contentView;
    private MTImageView imageView;
    private ImageView resultBanner;
    private TextView teaser;
    private TextView description;
    private ActionButton playButton;
    private ActionButton errorButton;
    private ActionButton shareButton;
    private TextView discover_link;
    private TextView around_title;
    private LinearLayout around_container;
    private TextView error_txt;
    private View discover_link_layout;
    private View state_playable_container;
    private View state_hadPlayed_container;
    private View state_isOver_container;
    private View state_error_container;

    private TextView goodResponse_label;
    private LinearLayout goodResponse_container;

    /**
     * Last successfully parsed competition, set only by load(Competition); the play, share and
     * discover click handlers read it.
     */
    private Competition competition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.competition_activity);

        this.init();
        loadIntent(getIntent());
    }

    /**
     * PCRouter extracts the id from the composed extra; any negative result goes straight to the
     * error screen with no network request.
     */
    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);

        String composed = intent.getStringExtra("composed");
        int id = PCRouter.getIdFromUrlComposed(composed);

        // Zero passes this check, so only negative ids count as missing.
        if(id > -1){
            this.load(id);
        }
        else{
            setErrorScreen();
        }
    }

    protected void init(){
        super.init();

        this.loadingView = findViewById(R.id.loading_layout);
        // noConnectionView is not declared in this class; it is assigned here because
        // setLoadingScreen, setErrorScreen and setContentScreen toggle it.
        this.noConnectionView = findViewById(R.id.noConnection_layout);

        this.contentView = findViewById(R.id.competition_contentLayout);

        this.imageView = findViewById(R.id.competition_img);
        this.resultBanner = findViewById(R.id.competition_result_banner);
        this.teaser = findViewById(R.id.competition_teaser);
        this.description = findViewById(R.id.competition_description);
        this.discover_link = findViewById(R.id.competition_discover);
        this.discover_link_layout = findViewById(R.id.competition_discover_link_layout);
        this.around_title = findViewById(R.id.competition_around_title);
        this.around_container = findViewById(R.id.competition_around_container);

        this.state_playable_container = findViewById(R.id.competition_state_playable_container);
        this.state_hadPlayed_container = findViewById(R.id.competition_state_hadPlayed_container);
        this.state_isOver_container = findViewById(R.id.competition_state_isOver_container);
        this.state_error_container = findViewById(R.id.competition_state_error_container);
        this.error_txt = findViewById(R.id.completion_error_txt);

        // errorButton gets no listener here; load(Competition) attaches one per blocked reason,
        // while play and share route to this activity's onClick.
        this.errorButton = new ActionButton(this,findViewById(R.id.competition_error_button));
        this.playButton = new ActionButton(this,findViewById(R.id.competition_play_button));
        this.shareButton = new ActionButton(this,findViewById(R.id.competition_share_button));

        this.winners = findViewById(R.id.competition_winners);
        this.winnersLabel = findViewById(R.id.competition_winners_label);

        this.goodResponse_container = findViewById(R.id.competition_goodResponses_container);
        this.goodResponse_label = findViewById(R.id.competition_goodResponses_label);

        this.playButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        // These three clicks all reach onClick, which dispatches on the view id.
        this.discover_link_layout.setOnClickListener(this);

        this.playButton.text.setText(R.string.competition_play_button);
        this.shareButton.text.setText(R.string.competition_share_button);

        this.competition_id = -1;

        // A user change such as login or profile completion triggers mtnotificationCenter_notify,
        // so the blocked-state panel is re-evaluated.
        MTNotificationCenter.sharedInstance().addListener(this, AppNotification.USER_UPDATED);
    }

    @Override
    public void mtnotificationCenter_notify(int type, Object object){
        super.mtnotificationCenter_notify(type,object);

        if( type == AppNotification.USER_UPDATED ){
            // The reload reuses the stored competition_id, so the same competition is fetched
            // again with the updated user.
            load(competition_id);
        }
    }

    private void load(int id){
        // The id is stored before the request is sent, so a reload triggered while it is still
        // running targets the same competition.
        competition_id = id;

        setLoadingScreen();

        WSManager.sharedInstance().getCompetition(this, id, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CompetitionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CompetitionActivity.this.setErrorScreen();
                    }
                });
            }

            @Override
            public void onError(Call call, final Response response) {
                CompetitionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every HTTP error status, 404 included, ends on the same error screen.
                        if(response.code() == 404){
                            CompetitionActivity.this.setErrorScreen();
                        }
                        else{
                            CompetitionActivity.this.setErrorScreen();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // Parsing and model building happen inside the callback; only applying the model
                // to the views is posted to the UI thread.
                JSONObject json = WSManager.getResponseJson(response);

                if(json != null){
                    JSONObject jsonCompetition = Utils.getNullableJsonObject(json,"data");

                    if(jsonCompetition != null)
                    {
                        final Competition comp = new Competition();
                        comp.loadFromJsonObject(jsonCompetition);

                        CompetitionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CompetitionActivity.this.load(comp);
                            }
                        });
                    }
                    else{
                        // A JSON body whose "data" is missing or null is treated like a server
                        // error and shows the error screen.
                        this.onError(call, response);
                    }
                }
                else{
                    // A body that does not parse as JSON, like one without "data", is routed to
                    // onError, which shows the error screen.
                    this.onError(call, response);
                }
            }
        });
    }

    /**
     * Applies a parsed competition to the views; it runs on the UI thread and is called again on
     * every reload, so each section is reset before it is refilled.
     */
    private void load(Competition comp){
        this.competition = comp;

        setContentScreen();

        this.resultBanner.setVisibility(comp.isOver ? View.VISIBLE : View.GONE);

        // All four state panels are hidden first so that a reload cannot leave an earlier state's
        // panel visible next to the new one.
        state_hadPlayed_container.setVisibility(View.GONE);
        state_playable_container.setVisibility(View.GONE);
        state_isOver_container.setVisibility(View.GONE);
        state_error_container.setVisibility(View.GONE);


        ImageLoader.getInstance().displayImage(comp.img,imageView, ImageLoaderHelper.sharedInstance().getOption_liste_nocouv());

        // An ended competition shows only the result panel, the winners if any, and the correct
        // answers; the teaser, description and discover link are hidden.
        if(comp.isOver){
            teaser.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            discover_link_layout.setVisibility(View.GONE);

            state_isOver_container.setVisibility(View.VISIBLE);
            state_hadPlayed_container.setVisibility(View.GONE);
            state_error_container.setVisibility(View.GONE);
            state_playable_container.setVisibility(View.GONE);

            if(!Utils.isNullOrEmpty(comp.winner)){
                winnersLabel.setVisibility(View.VISIBLE);
                winners.setVisibility(View.VISIBLE);
                winners.setText(comp.winner);
            }
            else{
                winnersLabel.setVisibility(View.GONE);
                winners.setVisibility(View.GONE);
            }

            // The list is cleared before it is refilled, so repeated reloads do not stack
            // duplicate answer blocks.
            this.goodResponse_container.removeAllViews();
            if(comp.questions != null && comp.questions.size() > 0){
                goodResponse_label.setVisibility(View.VISIBLE);
                loadGoodResponses(comp.questions);
            }
            else{
                goodResponse_label.setVisibility(View.GONE);
            }
        }
        else{
            teaser.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            discover_link_layout.setVisibility(View.VISIBLE);

            // Precedence: hadPlayed wins over canPlay, and only when neither holds is the blocked
            // panel shown, with its reason checked as not logged first and then profile unfilled.
            if(comp.hadPlayed){
                state_hadPlayed_container.setVisibility(View.VISIBLE);
            }
            else if(comp.canPlay){
                state_playable_container.setVisibility(View.VISIBLE);
            }
            else {
                state_error_container.setVisibility(View.VISIBLE);

                final CompetitionActivity activity = this;
                // The button is made visible again because an earlier load may have hidden it in
                // the unknown-reason branch.
                errorButton.view.setVisibility(View.VISIBLE);
                if(!UserManager.sharedInstance().isLogged(this)){
                    error_txt.setText(R.string.competition_error_notlogged);
                    errorButton.text.setText(R.string.connection);
                    errorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the connection route; when the router returns null, the click
                            // does nothing.
                            PCRouter.PCResponse response = PCRouter.sharedInstance().toConnection(false);
                            if(response != null)
                            {
                                response.navigateFromActivity(activity);
                            }
                        }
                    });
                }
                else if(!UserManager.sharedInstance().hadProfilFilled(this)){
                    error_txt.setText(R.string.competition_error_profilUnfill);
                    errorButton.text.setText(R.string.competition_profilUnfill_button);
                    errorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PCRouter.PCResponse response = PCRouter.sharedInstance().toAccount();
                            if(response != null)
                            {
                                response.navigateFromActivity(activity);
                            }
                        }
                    });
                }
                else{
                    // The user is logged in with a filled profile but still cannot play, so only a
                    // generic message is shown and the button is hidden.
                    error_txt.setText(R.string.competition_error_unknow);
                    errorButton.view.setVisibility(View.GONE);
                }
            }

            // toUpperCase is called directly, so this branch needs a non-null teaser.
            teaser.setText(comp.teaser.toUpperCase());
            description.setText(comp.desc);

            // The link is shown only when both its label and its target are non-empty; the label
            // is underlined through HTML markup.
            if(!Utils.isNullOrEmpty(comp.discover_libl) && !Utils.isNullOrEmpty(comp.discover_link)){
                discover_link.setText(Html.fromHtml("<u>"+comp.discover_libl+"</u>"));
            }
            else{
                this.discover_link_layout.setVisibility(View.GONE);
            }
        }

        // The related-items section is built for ended and running competitions alike.
        if(competition.hadValidAround()){
            this.around_title.setVisibility(View.VISIBLE);
            loadAround(competition.arounds);
        }
        else{
            this.around_title.setVisibility(View.GONE);
        }
    }

    /**
     * Delegate callback from QuestionResponseDialog; the chosen response ids and sub are sent
     * unchanged together with the stored competition_id, and the waiting dialog is dismissed on
     * every outcome.
     */
    public void qrdialog_sendResponse(ArrayList<Integer> responses, int sub){
        showWaitingDialog();
        final CompetitionActivity context = this;

        WSManager.sharedInstance().playCompetition(this, competition_id, responses, sub, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CompetitionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();

                        MyToast.makeText(context, R.string.error_title_network, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(Call call, Response response) {
                JSONObject json = WSManager.getResponseJson(response);
                // This fallback stays when the body is not JSON or has no "msg" string, since the
                // JSONException is swallowed.
                String msg = "Erreur server";

                try {
                    if (json != null) msg = json.getString("msg");
                } catch (JSONException e) {
                }

                final String errorMsg = msg;
                CompetitionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();

                        MyToast.makeText(context,errorMsg,Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // The success body is not used; reloading lets the server's new state, such as
                // hadPlayed, decide what the screen shows.
                WSManager.getResponseJson(response);

                CompetitionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        load(competition_id);
                    }
                });
            }
        });

    }

    /**
     * Only entries with entite 1 or 5 get a cell. first tracks the first rendered cell, not the
     * first list item: for entite values [3, 1, 5], the 1 entry is drawn without a separator and
     * the 5 entry with one.
     */
    private void loadAround(ArrayList<Around> values){
        around_container.removeAllViews();
        boolean first = true;

        for (Around element : values) {
            if(element.entite == 1 || element.entite == 5){
                loadAroundBook(element, first);

                if(first){
                    first = false;
                }
            }
        }
    }

    /**
     * Builds one book cell; its click layout is tagged with the entry URL, which onClick reads in
     * the bookCell_clicLayout case to route the navigation. The picto and rating areas are hidden.
     */
    private void loadAroundBook(Around entry, boolean first){
        View book = View.inflate(this, R.layout.book_cell, null);

        ViewHolder vh = new ViewHolder();
        vh.couv = book.findViewById(R.id.bookCell_img);
        vh.title = book.findViewById(R.id.bookCell_title);
        vh.subtitle = book.findViewById(R.id.bookCell_subtitle);

        book.findViewById(R.id.bookCell_pictoLayout).setVisibility(View.GONE);
        book.findViewById(R.id.bookCell_rateLayout).setVisibility(View.GONE);

        vh.clicLayout = book.findViewById(R.id.bookCell_clicLayout);
        vh.clicLayout.setOnClickListener(this);
        vh.clicLayout.setTag(entry.url);

        ImageLoader.getInstance().displayImage(entry.img,vh.couv, ImageLoaderHelper.sharedInstance().getOption_liste());
        vh.title.setText(entry.title);
        vh.subtitle.setText(entry.desc);

        if(first){
            book.findViewById(R.id.separator).setVisibility(View.GONE);
        }

        around_container.addView(book);
    }

    /**
     * The three screen helpers each set the loading view, the no-connection view and the content
     * view together, so exactly one of the three is active.
     */
    private void setLoadingScreen(){
        this.noConnectionView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the content laid out while it is hidden.
        this.contentView.setVisibility(View.INVISIBLE);
    }

    private void setErrorScreen(){
        this.showNoConnectionView();
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.INVISIBLE);
    }

    private void setContentScreen(){
        this.noConnectionView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view){
        // The base class handles the click first, then this switch handles this screen's own view
        // ids.
        super.onClick(view);

        switch(view.getId()){
            case R.id.competition_play_button:
                // The dialog receives this activity as its delegate, so a submitted answer comes
                // back through qrdialog_sendResponse.
                QuestionResponseDialog dialog = new QuestionResponseDialog(this,competition,this);
                dialog.show();
                break;
            case R.id.competition_share_button:
                // Shared text has the form "title : url" and is offered through a chooser.
                String txt = competition.title+" : "+competition.url;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Jeux concours sur site.example");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
                this.startActivity(Intent.createChooser(intent, "Partager"));
                break;
            case R.id.bookCell_clicLayout: {
                // The tag is the entry URL that loadAroundBook stored on the cell.
                String url = (String)view.getTag();

                if(!Utils.isNullOrEmpty(url)){
                    PCRouter.PCResponse value = PCRouter.sharedInstance().matchRoute(url);
                    if(value != null)
                    {
                        value.navigateFromActivity(this);
                    }
                }
                break;
            }
            case R.id.competition_discover_link_layout: {
                // Uses the same routing as the book cells; a URL the router cannot match does
                // nothing.
                if(!Utils.isNullOrEmpty(competition.discover_link)){
                    PCRouter.PCResponse value = PCRouter.sharedInstance().matchRoute(competition.discover_link);
                    if(value != null)
                    {
                        value.navigateFromActivity(this);
                    }
                }
                break;
            }
        }
    }

    /**
     * Holds a book cell's views; loadAroundBook fills only clicLayout, couv, title and subtitle.
     */
    private class ViewHolder{
        public int position;

        public View clicLayout;
        public ImageView couv;
        public TextView title;
        public TextView subtitle;
        public Button actionInWishlist;
        public Button actionInCollection;
        public Button actionWishlist;
        public Button actionCollection;
        public TextView rateValue;
        public RatingBar ratingBar;
        public TextView ratingLabel;
    }

    /**
     * Renders one block per question with its answers as radio buttons. Questions flagged
     * question_sub are skipped, and the answer matching goodResponseId is checked.
     */
    private void loadGoodResponses(ArrayList<CompetitionQuestionResponse> list){
        boolean first = true;

        for (CompetitionQuestionResponse element : list){
            if(element.question_sub){
                continue;
            }

            LinearLayout container = (LinearLayout)View.inflate(this, R.layout.competition_good_response, null);
            ((TextView)container.findViewById(R.id.question)).setText(element.libl);

            RadioButton button;
            for (CompetitionQuestionResponse child : element.responses) {
                button = new RadioButton(this);
                button.setTypeface(ResourcesCompat.getFont(this, R.font.primary));
                button.setText(child.libl);
                button.setTextColor(getResources().getColor(R.color.simpleText));
                button.setTextSize(16);
                button.setTag(child.id);
                // The buttons only display the correct answer and cannot be clicked to change the
                // selection.
                button.setClickable(false);
                // A null goodResponseId leaves every answer unchecked; otherwise exactly the
                // answer whose id compares equal is checked.
                button.setChecked(element.goodResponseId != null && element.goodResponseId.compareTo(child.id) == 0);

                // Button tinting needs API 21 or higher: black when disabled, the primary color
                // when enabled. Older devices keep the default look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    button.setButtonTintList(new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_enabled},
                                    new int[]{android.R.attr.state_enabled}
                            },
                            new int[]{
                                    Color.BLACK,
                                    getResources().getColor(R.color.colorPrimary)
                            }
                    ));

                    button.invalidate();
                }

                container.addView(button);
            }

            // The top padding is 10dp for the first rendered question and 20dp for later ones.
            // Skipped sub questions do not clear first, so if the list starts with a sub question,
            // the next question still gets 10dp.
            container.setPadding(Pc.DpToPx(this, 10),  Pc.DpToPx(this, first ? 10 : 20),  Pc.DpToPx(this, 10),  Pc.DpToPx(this, 10));

            this.goodResponse_container.addView(container);

            first = false;
        }
    }

    @Override
    protected String getScreenName(){
        // Name this screen reports to the base class.
        return "Competition";
    }
}
