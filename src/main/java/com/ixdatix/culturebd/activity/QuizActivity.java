/*
 * Shows a single quiz, chosen by the id carried in the "composed" intent extra. The quiz is
 * fetched through WSManager and drawn in one of three states: already played (score, results and
 * the correct answers), playable, or blocked with a prompt to log in or fill in the profile. The
 * loading, error and content screens are toggled by three setters. The Play button opens a
 * QuestionResponseDialog, whose delegate callback posts the answers and then reloads the quiz by
 * the stored quiz_id. The same reload runs when a USER_UPDATED notification arrives. Network
 * callbacks parse off the UI thread and touch views only inside runOnUiThread.
 */
package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.ixdatix.culturebd.models.CompetitionQuestionResponse;
import com.ixdatix.culturebd.models.Quiz;
import com.ixdatix.culturebd.view.ActionButton;
import com.ixdatix.culturebd.view.MTImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the click listener for its buttons and cells, so all taps go through onClick.
 * It also acts as the QuestionResponseDialog delegate, so submitted answers come back to
 * qrdialog_sendResponse.
 */
public class QuizActivity extends SubActivity implements QuestionResponseDialog.QuestionResponseDialogDelegate {
    private  View loadingView;
    private View contentView;
    private MTImageView imageView;
    private TextView teaser,description,discover_link;
    private View discover_link_layout;
    private LinearLayout around_container;
    private TextView around_title;
    /**
     * State panels for the quiz. load(Quiz) hides all four, then shows the ones for the current
     * state; the already-played state shows two of them at once.
     */
    private View state_playable_container, state_hadPlayed_container, state_result_container, state_error_container;
    private TextView error_txt;
    private ActionButton errorButton, resultButton, playButton;
    private LinearLayout goodResponse_container;
    private TextView goodResponse_label, publicLabel, difficultyLabel, durationLabel;
    private TextView result1, result2, result3, resultscore;
    private MTImageView resultImg;
    private ProgressBar difficultyBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_activity);
        init();
        loadIntent(getIntent());
    }

    @Override
    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);
        // Any id below 0 counts as unusable and goes straight to the error screen without a
        // network request.
        int id = PCRouter.getIdFromUrlComposed(intent.getStringExtra("composed"));
        if(id > -1) {
            load(id);
        }
        else {
            setErrorScreen();
        }
    }

    @Override
    protected void init() {
        super.init();
        loadingView = findViewById(R.id.loading_layout);
        // noConnectionView is an inherited field and must be assigned here, because
        // setLoadingScreen and setContentScreen hide it.
        noConnectionView = findViewById(R.id.noConnection_layout);
        contentView = findViewById(R.id.quiz_contentLayout);

        imageView = findViewById(R.id.quiz_img);
        teaser = ((TextView) findViewById(R.id.quiz_teaser));
        description = ((TextView) findViewById(R.id.quiz_description));
        discover_link = ((TextView) findViewById(R.id.quiz_discover));
        discover_link_layout = findViewById(R.id.quiz_discover_link_layout);

        around_title = ((TextView) findViewById(R.id.quiz_around_title));
        around_container = ((LinearLayout) findViewById(R.id.quiz_around_container));

        state_playable_container = findViewById(R.id.quiz_state_playable_container);
        state_hadPlayed_container = findViewById(R.id.quiz_state_hadPlayed_container);
        state_result_container = findViewById(R.id.quiz_state_result_container);
        state_error_container = findViewById(R.id.quiz_state_error_container);
        error_txt = ((TextView) findViewById(R.id.completion_error_txt));
        errorButton = new ActionButton(this, findViewById(R.id.quiz_error_button));
        playButton = new ActionButton(this, findViewById(R.id.quiz_play_button));
        resultButton = new ActionButton(this, findViewById(R.id.quiz_result_button));
        goodResponse_container = ((LinearLayout) findViewById(R.id.quiz_goodResponses_container));
        goodResponse_label = ((TextView) findViewById(R.id.quiz_goodResponses_label));

        publicLabel = ((TextView) findViewById(R.id.publicLabel));
        difficultyLabel = ((TextView) findViewById(R.id.difficultyLabel));
        difficultyBar = ((ProgressBar) findViewById(R.id.difficultyBar));
        durationLabel = ((TextView) findViewById(R.id.duration));

        result1 = ((TextView) findViewById(R.id.quiz_result1));
        result2 = ((TextView) findViewById(R.id.quiz_result2));
        result3 = ((TextView) findViewById(R.id.quiz_result3));
        resultscore = ((TextView) findViewById(R.id.quiz_result_score));
        resultImg = ((MTImageView) findViewById(R.id.quiz_result_img));

        playButton.setOnClickListener(this);
        resultButton.setOnClickListener(this);
        discover_link_layout.setOnClickListener(this);
        findViewById(R.id.quiz_rank_link).setOnClickListener(this);

        playButton.text.setText(R.string.quiz_play_button);

        // Holds -1 until load(int) stores a real id. Registering for USER_UPDATED lets a login or
        // profile change refresh the quiz's eligibility.
        quiz_id = -1;
        MTNotificationCenter.sharedInstance().addListener(this, AppNotification.USER_UPDATED);

        resultImg.mt_max_height = Pc.DpToPx(this,200);
    }

    @Override
    public void mtnotificationCenter_notify(int id, Object data){
        super.mtnotificationCenter_notify(id,data);

        if(id == AppNotification.USER_UPDATED) {
            // Refetches the same quiz so that hadPlayed, canPlay and the login/profile message
            // reflect the updated user.
            load(quiz_id);
        }
    }

    private void load(int id){
        // Stored before the request so that later reloads, the ranking route and the answer
        // submission all reuse the same id.
        quiz_id = id;
        setLoadingScreen();
        WSManager.sharedInstance().getQuiz(this,id, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks arrive on a background thread, so any change to the views is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setErrorScreen();
                    }
                });
            }

            @Override
            public void onError(Call call, final Response response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any HTTP error status, whether 404 or another code, ends on the error
                        // screen.
                        if(response.code() == 404) {
                            setErrorScreen();
                        }
                        else {
                            setErrorScreen();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // Parsing happens on the callback thread, and only the finished Quiz is posted to
                // the UI thread. A body that is not JSON, or one without a "data" object, is routed
                // to onError, which shows the error screen.
                JSONObject json = WSManager.getResponseJson(response);
                if(json != null) {
                    JSONObject jsonQuiz = Utils.getNullableJsonObject(json, "data");
                    if(jsonQuiz != null) {
                        final Quiz item = new Quiz();
                        item.loadFromJsonObject(jsonQuiz);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load(item);
                            }
                        });
                    }
                    else {
                        // Calls onError directly; it posts its own UI work, so calling it from
                        // this background thread is fine.
                        onError(call, response);
                    }
                }
                else {
                    onError(call, response);
                }
            }
        });
    }

    private void load(final Quiz item){
        // Kept in a field because onClick reads it later to open the play dialog and the discover
        // link.
        this.quiz = item;
        setContentScreen();

        // load(Quiz) runs again on the same views after playing or after a user update, so every
        // state panel is reset first. Otherwise a panel shown by the previous render would stay
        // visible.
        state_hadPlayed_container.setVisibility(View.GONE);
        state_playable_container.setVisibility(View.GONE);
        state_result_container.setVisibility(View.GONE);
        state_error_container.setVisibility(View.GONE);

        ImageLoader.getInstance().displayImage(item.img, imageView, ImageLoaderHelper.sharedInstance().getOption_liste_nocouv());

        // A previous already-played render hides the description, and a render without a discover
        // link hides its layout, so both are restored before the branches below decide again.
        teaser.setVisibility(View.VISIBLE);
        description.setVisibility(View.VISIBLE);
        discover_link_layout.setVisibility(View.VISIBLE);

        publicLabel.setText(item.getPublic());
        difficultyLabel.setText(item.difficulty_label);
        difficultyBar.setProgress(item.difficulty_value);
        // Puts the minutes on two lines, so a duration of 15 shows as "15" above "min".
        durationLabel.setText(String.format("%d\nmin", item.duration));

        // An already-played quiz takes priority over canPlay; the blocked panel appears only when
        // neither flag is set.
        if(item.hadPlayed){
            description.setVisibility(View.GONE);
            state_hadPlayed_container.setVisibility(View.VISIBLE);
            state_result_container.setVisibility(View.VISIBLE);

            if(!Utils.isNullOrEmpty(item.result_img)) {
                ImageLoader.getInstance().displayImage(item.result_img, resultImg, ImageLoaderHelper.sharedInstance().getOption_liste_nocouv());
            }

            result1.setText(item.result_1);
            // For example, result_score 7, 10 questions and result_duration "2:30" give "Votre
            // score est de 7/10 en 2:30!", with "7/10" and "2:30" shown in red.
            String scoreHtml = "Votre score est de <font color='red'>" + item.result_score + "/" + item.questions.size() + "</font> en <font color='red'>"+item.result_duration+"</font>!";
            // The flag-taking fromHtml overload exists only from API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resultscore.setText(Html.fromHtml(scoreHtml,Html.FROM_HTML_MODE_LEGACY),TextView.BufferType.SPANNABLE);
            } else {
                //noinspection deprecation
                resultscore.setText(Html.fromHtml(scoreHtml),TextView.BufferType.SPANNABLE);
            }
            result2.setText(item.result_2);
            result3.setText(item.result_3);

            resultButton.setText(R.string.quiz_result_button);

            // Cleared before refilling so that a reload does not stack a second copy of the
            // answers.
            goodResponse_container.removeAllViews();
            if(item.questions != null && item.questions.size()>0) {
                goodResponse_label.setVisibility(View.VISIBLE);
                loadGoodResponses(item.questions);
            }
            else {
                goodResponse_label.setVisibility(View.GONE);
            }
        }
        else if(item.canPlay){
            state_playable_container.setVisibility(View.VISIBLE);
        }
        else {
            state_error_container.setVisibility(View.VISIBLE);
            // Made visible again because the final branch below hides it, and that hidden state
            // would otherwise carry over into a later render.
            errorButton.view.setVisibility(View.VISIBLE);
            // Checks run in order: not logged in leads to the connection screen, logged in with an
            // incomplete profile leads to the account screen, and anything else shows a message
            // with no button.
            if(!UserManager.sharedInstance().isLogged(this)) {
                error_txt.setText(R.string.competition_error_notlogged);
                errorButton.text.setText(R.string.connection);
                // Captured so the anonymous listener can pass the activity, since inside the
                // listener "this" refers to the listener itself.
                final QuizActivity activity = this;
                errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The router can return null, so navigation happens only when a route is
                        // produced.
                        PCRouter.PCResponse response = PCRouter.sharedInstance().toConnection(false);
                        if(response != null){
                            response.navigateFromActivity(activity);
                        }
                    }
                });
            }
            else if(!UserManager.sharedInstance().hadProfilFilled(this)) {
                error_txt.setText(R.string.competition_error_profilUnfill);
                errorButton.text.setText(R.string.competition_profilUnfill_button);
                final QuizActivity activity = this;
                errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PCRouter.PCResponse response = PCRouter.sharedInstance().toAccount();
                        if(response != null){
                            response.navigateFromActivity(activity);
                        }
                    }
                });
            }
            else {
                error_txt.setText(R.string.competition_error_unknow);
                errorButton.view.setVisibility(View.GONE);
            }
        }

        teaser.setText(item.title);
        description.setText(item.desc);

        // The link row is kept only when both its label and its target exist. Hiding the layout
        // otherwise also removes its click target. The label is underlined through HTML so it
        // reads as a link.
        if(!Utils.isNullOrEmpty(item.discover_libl) && !Utils.isNullOrEmpty(item.discover_link)) {
            discover_link.setText(Html.fromHtml("<u>"+item.discover_libl+"</u>"));
        }
        else {
            discover_link_layout.setVisibility(View.GONE);
        }

        // Reads the quiz field, which was set to item at the start of this method.
        if(quiz.hadValidAround()) {
            around_title.setVisibility(View.VISIBLE);
            loadAround(quiz.arounds);
        }
        else {
            around_title.setVisibility(View.GONE);
        }
    }

    private int quiz_id;
    private Quiz quiz;

    @Override
    public void qrdialog_sendResponse(ArrayList<Integer> responses, int duration) {
        // The waiting dialog stays up until one of the three callbacks below dismisses it.
        showWaitingDialog();
        final QuizActivity context = this;
        WSManager.sharedInstance().playQuiz(this, quiz_id, responses, duration, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        MyToast.makeText(context, R.string.error_title_network, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(Call call, final Response response) {
                // Tries to read a "msg" string from the error body. If the body is not JSON or has
                // no "msg", the JSONException is swallowed and the toast shows "Erreur server".
                JSONObject json = WSManager.getResponseJson(response);
                String msg = "Erreur server";
                try {
                    if(json != null) {
                        msg = json.getString("msg");
                    }
                } catch (JSONException e) {}
                final String errorMsg = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        MyToast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // The screen after playing comes from refetching the quiz by id, which returns it
                // in the already-played state with its results.
                WSManager.getResponseJson(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        load(quiz_id);
                    }
                });
            }
        });
    }

    /**
     * Only entries whose entite is 1 or 5 become cells. The "first" flag tracks the first cell
     * actually drawn, not the first list entry, so for entite values [3, 1, 5] the separator is
     * hidden on the cell for the second entry.
     */
    private void loadAround(ArrayList<Around> arounds){
        around_container.removeAllViews();
        boolean first = true;
        for(Around around : arounds){
            if(around.entite == 1  ||
                    around.entite == 5) {
                loadAroundBook(around, first);
                if(first) {
                    first = false;
                }
            }
        }
    }

    /**
     * Inflates a book cell with no parent and hides its picto and rating areas. The holder is used
     * only while filling the cell. The click layout's tag carries the entry's url, which onClick
     * reads back.
     */
    private void loadAroundBook(Around around, boolean first){
        View v = View.inflate(this, R.layout.book_cell, null);

        ViewHolder holder = new ViewHolder();
        holder.couv = v.findViewById(R.id.bookCell_img);
        holder.title = v.findViewById(R.id.bookCell_title);
        holder.subtitle = v.findViewById(R.id.bookCell_subtitle);

        View picto = v.findViewById(R.id.bookCell_pictoLayout);
        picto.setVisibility(View.GONE);

        View rate = v.findViewById(R.id.bookCell_rateLayout);
        rate.setVisibility(View.GONE);

        holder.clicLayout = v.findViewById(R.id.bookCell_clicLayout);
        holder.clicLayout.setOnClickListener(this);
        holder.clicLayout.setTag(around.url);

        ImageLoader.getInstance().displayImage(around.img, holder.couv, ImageLoaderHelper.sharedInstance().getOption_liste());
        holder.title.setText(around.title);
        holder.subtitle.setText(around.getDesc());

        if(first){
            // Removes the separator above the top cell so the list does not start with a divider.
            v.findViewById(R.id.separator).setVisibility(View.GONE);;
        }

        around_container.addView(v);
    }


    /**
     * Content is made INVISIBLE rather than GONE, so it keeps its layout space while loading or in
     * error.
     */
    private void setLoadingScreen(){
        noConnectionView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }
    private void setErrorScreen(){
        // showNoConnectionView comes from the base class and serves as the error display for every
        // failure path here.
        showNoConnectionView();
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.INVISIBLE);
    }
    private void setContentScreen(){
        noConnectionView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v){
        // The base class handles its own clicks first; the switch below handles only this screen's
        // ids.
        super.onClick(v);
        switch (v.getId()){
            case R.id.bookCell_clicLayout: {
                // The tag was set to the related entry's url in loadAroundBook.
                String url = (String) v.getTag();
                if(!Utils.isNullOrEmpty(url)){
                    PCRouter.PCResponse response = PCRouter.sharedInstance().matchRoute(url);
                    if(response != null){
                        response.navigateFromActivity(this);
                    }
                }
                break;
            }
            case R.id.quiz_play_button:
                // The dialog receives the quiz so it can show the questions, and this activity as
                // the delegate that gets the answers.
                QuestionResponseDialog dialog = new QuestionResponseDialog(this, quiz, this);
                dialog.show();
                break;
            case R.id.quiz_result_button:
            // Both the result button and the rank link open the ranking for this quiz, passing the
            // id as a string.
            case R.id.quiz_rank_link: {
                PCRouter.PCResponse response = PCRouter.sharedInstance().toQuizRanking(""+quiz_id);
                if(response != null){
                    response.navigateFromActivity(this);
                }
                break;
            }
            case R.id.quiz_discover_link_layout: {
                // This row is visible only after a quiz has loaded, so quiz is set whenever this
                // case is reached.
                if(!Utils.isNullOrEmpty(quiz.discover_link)){
                    PCRouter.PCResponse response = PCRouter.sharedInstance().matchRoute(quiz.discover_link);
                    if(response != null){
                        response.navigateFromActivity(this);
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds a read-only review of the answers. Sub-questions are skipped and numbering counts
     * only the others, so [main, sub, main] is numbered 1 and 2. Each answer is a non-clickable
     * radio button. The checked one matches goodResponseId and is green when
     * isTrue(result_goodResponse) holds, red otherwise. It is followed by the explanation and an
     * optional "know more" link.
     */
    private void loadGoodResponses(ArrayList<CompetitionQuestionResponse> questions){
        int i = 1;
        boolean first = true;
        for(CompetitionQuestionResponse question : questions) {
            if(question.question_sub){
                continue;
            }

            LinearLayout response_item = (LinearLayout)View.inflate(this, R.layout.competition_good_response, null);

            TextView question_txt = response_item.findViewById(R.id.question);
            // Formatted with the French locale so the digits do not depend on the device language.
            String title = String.format(Locale.FRENCH, "QUESTION %d : %s", i, question.libl);
            question_txt.setText(title);
            i++;

            for(CompetitionQuestionResponse response : question.responses) {
                RadioButton button = new RadioButton(this);
                button.setTypeface(ResourcesCompat.getFont(this, R.font.primary));
                button.setText(response.libl);
                button.setTextColor(getResources().getColor(R.color.simpleText));
                button.setTextSize(16);
                button.setTag(response.id);
                button.setClickable(false);
                button.setChecked(false);

                // setButtonTintList exists only from API 21. The tint is black when the button is
                // disabled and colorPrimary when it is enabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ColorStateList csl = new ColorStateList(
                            new int[][]{
                                    new int[]{
                                            -android.R.attr.state_enabled,
                                    },
                                    new int[]{
                                            android.R.attr.state_enabled,
                                    }
                            },
                            new int[]{
                                    Color.BLACK,
                                    getResources().getColor(R.color.colorPrimary),
                            }
                    );
                    button.setButtonTintList(csl);
                    button.invalidate();
                }
                response_item.addView(button);

                // A null goodResponseId leaves every option unchecked. A compareTo result of 0
                // marks this option as the correct one.
                if(question.goodResponseId != null && question.goodResponseId.compareTo(response.id) == 0) {
                    button.setChecked(true);
                    button.setTextColor(question.isTrue(question.result_goodResponse) ? Color.parseColor("#32ad4d") : Color.RED);

                    TextView txtExplain = new TextView(this);
                    txtExplain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    txtExplain.setPadding(Pc.DpToPx(this, 32), 0, 0, 0);
                    txtExplain.setText(question.result_explain);
                    response_item.addView(txtExplain);

                    // The "know more" link is added only when its target resolves to a route.
                    final PCRouter.PCResponse route = PCRouter.sharedInstance().matchRoute(question.result_knowMore);
                    if(route != null) {
                        TextView knowMore = new TextView(this);
                        knowMore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        knowMore.setGravity(Gravity.RIGHT);
                        knowMore.setTextColor(getResources().getColor(R.color.black));
                        knowMore.setPadding(0,Pc.DpToPx(this,5),0,Pc.DpToPx(this,10));
                        knowMore.setText(Html.fromHtml("<u>" + getString(R.string.knowMore) + "</u>"));
                        final QuizActivity context = this;
                        knowMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                route.navigateFromActivity(context);
                            }
                        });
                        response_item.addView(knowMore);
                    }
                }
            }

            // The top item gets 10 dp of top padding and each later item gets 20 dp, which spaces
            // consecutive questions apart.
            response_item.setPadding(Pc.DpToPx(this, 10), Pc.DpToPx(this, first ? 10 : 20), Pc.DpToPx(this, 10), Pc.DpToPx(this, 10));
            goodResponse_container.addView(response_item);
            first = false;
        }
    }

    @Override
    protected String getScreenName() {
        return "Quiz";
    }

    /**
     * Groups the views of one book cell while loadAroundBook fills it in.
     */
    private class ViewHolder {
        public int position;
        public View clicLayout;
        public ImageView couv;
        public TextView title;
        public TextView subtitle;
        public Button actionWishlist;
        public Button actionInWishlist;
        public Button actionCollection;
        public Button actionInCollection;
        public TextView rateValue;
        public TextView ratingLabel;
        public RatingBar ratingBar;
    }
}
