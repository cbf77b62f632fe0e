/*
 * Walks the user through the questions of a game, one slide per question in a view flipper, and
 * sends the chosen answers to a delegate. buildFlipper clears each question's previous answer and
 * adds the slides, plus a final slide when the game is a Competition; flipperSelectPage then moves
 * between slides and decides which of the previous, next and finish buttons show. Slides report
 * back through the slide delegate methods, which advance the page or refresh the finish button.
 * actionFinish turns the selected answer ids into integers, closes the dialog with realDismiss and
 * calls the delegate.
 */
package com.ixdatix.culturebd.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.MT.FenAnimation;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.Competition;
import com.ixdatix.culturebd.models.CompetitionQuestionResponse;
import com.ixdatix.culturebd.models.Jeu;
import com.ixdatix.culturebd.models.Quiz;
import com.ixdatix.culturebd.view.QuestionResponseFinalSlide;
import com.ixdatix.culturebd.view.QuestionResponseSlide;
import com.smarteist.autoimageslider.IndicatorView.PageIndicatorView;

import java.util.ArrayList;

public class QuestionResponseDialog extends Dialog implements View.OnClickListener, QuestionResponseSlide.QuestionResponseSlideDelegate {
    public interface QuestionResponseDialogDelegate {
        void qrdialog_sendResponse(ArrayList<Integer> responses, int extraValue);
    }

    // Delegate
    private QuestionResponseDialogDelegate delegate;

    // Competition
    private Jeu jeu;

    // Widgets
    private ViewFlipper viewFlipper;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView finishButton;
    private PageIndicatorView pageIndicatorView;
    private QuestionResponseFinalSlide finalSlide;

    // Slide properties
    private int flipperDisplayed;
    /**
     * Number of pages: one per question, plus one for the Competition final slide.
     */
    private int slidecount;

    // QUIZ
    private long start_time;

    // HACK
    private Activity context;

    // ___ INIT ____
    public QuestionResponseDialog(Activity context, Jeu g, QuestionResponseDialogDelegate d) {
        super(context);
        this.delegate = d;
        this.jeu = g;
        this.context = context;
    }

    /**
     * The only path that closes the dialog, since dismiss is overridden to do nothing.
     */
    public void realDismiss() {
        super.dismiss();
    }

    // ___ LIFE CYCLE ____
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.questionresponse_dialog);

        init();
    }

    // ____ INIT ROOT ____
    private void init() {
        View viCloseButton = findViewById(R.id.qrdial_closeButton);
        viCloseButton.setOnClickListener(this);

        viewFlipper = findViewById(R.id.qrdial_flipper);
        previousButton = findViewById(R.id.qrdial_previousButton);
        nextButton = findViewById(R.id.qrdial_nextButton);

        // Indicator
        pageIndicatorView = findViewById(R.id.pageIndicatorView);

        // Action
        finishButton = findViewById(R.id.qrdial_finishButton);
        finishButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        buildFlipper();

        start_time = System.currentTimeMillis() / 1000;
    }

    private void buildFlipper() {
        // Computed once and handed to every question slide.
        final int side = Pc.getMaxSide(context) - Pc.DpToPx(context, 600);

        // Question
        int questionCount = 0;
        for (CompetitionQuestionResponse q : jeu.questions) {
            // Clears any answer kept from an earlier showing, so next and finish start hidden.
            q.selectedResponseId = "";
            // Questions are numbered from 1 in list order.
            QuestionResponseSlide qrs = new QuestionResponseSlide(this.getContext(), this, q, ++questionCount, side);
            viewFlipper.addView(qrs.vi);
        }

        slidecount = jeu.questions.size();

        // Competition Result
        if (jeu instanceof Competition) {
            this.finalSlide = new QuestionResponseFinalSlide(context, this, (Competition)this.jeu);
            viewFlipper.addView(this.finalSlide.vi);
            ++slidecount;
        }

        // Page indication
        pageIndicatorView.setCount(slidecount);

        this.flipperDisplayed = 0;
        this.flipperSelectPage(this.flipperDisplayed);
    }

    // ____ CLICK ._____
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrdial_closeButton:
                this.realDismiss();
                break;

            case R.id.qrdial_finishButton:
                actionFinish();
                break;

            case R.id.qrdial_nextButton:
                actionNext();
                break;

            case R.id.qrdial_previousButton:
                actionPrevious();
                break;
        }
    }

    // ___ flipper actions ____
    private void flipperSelectPage(int pos) {
        // A target past the last page changes nothing but the button state below. The animations
        // follow the direction: forward slides in from the right, backward from the left, and the
        // same page shows without animation.
        if (pos < this.slidecount) {
            if (pos > flipperDisplayed) {
                viewFlipper.setInAnimation(FenAnimation.inFromRightAnimation());
                viewFlipper.setOutAnimation(FenAnimation.outToLeftAnimation());

            } else if (pos < this.flipperDisplayed) {
                viewFlipper.setInAnimation(FenAnimation.inFromLeftAnimation());
                viewFlipper.setOutAnimation(FenAnimation.outToRightAnimation());
            } else {
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
            }
            this.pageIndicatorView.setSelection(pos);
            this.viewFlipper.setDisplayedChild(pos);

            this.flipperDisplayed = pos;

            // Reset buttons
            previousButton.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
        }

        // On the last page, finish appears only when every question has an answer and, for a
        // competition, the final slide reports complete; next is hidden. On other pages, next
        // appears only once the shown question has an answer.
        if (this.flipperDisplayed + 1 >= this.slidecount) {
            finishButton.setVisibility((
                    (finalSlide != null && !finalSlide.isComplete()) ||
                    !isComplete()) ?
                    View.GONE : View.VISIBLE);
            nextButton.setVisibility(View.GONE);

        } else {
            finishButton.setVisibility(View.GONE);
            // Here flipperDisplayed is below slidecount - 1, which is at most the number of
            // questions, so the index stays within jeu.questions. Example: 3 questions plus a
            // final slide give slidecount 4, and this branch runs for pages 0 to 2.
            CompetitionQuestionResponse q = jeu.questions.get(this.flipperDisplayed);
            nextButton.setVisibility(Utils.isNullOrEmpty(q.selectedResponseId) ?
                    View.GONE : View.VISIBLE);
        }
    }

    private boolean isComplete() {
        for (CompetitionQuestionResponse q : jeu.questions)
            if (Utils.isNullOrEmpty(q.selectedResponseId))
                return false;
        return true;
    }

    private void actionFinish() {
        ArrayList<Integer> array = new ArrayList<>();

        // Stays -1 when no sub-question answer parses.
        int extraValue = -1;
        int value;
        for (CompetitionQuestionResponse q : jeu.questions) {
            try {
                // A sub-question's answer becomes the extra value, the last one winning; other
                // answers are added in question order. Answers that do not parse as integers,
                // empty ones included, are skipped.
                if (q.question_sub) {
                    extraValue = Integer.parseInt(q.selectedResponseId);
                } else {
                    value = Integer.parseInt(q.selectedResponseId);
                    array.add(value);
                }

            } catch (NumberFormatException e) {
            }
        }
        // For a Quiz the extra value is replaced by the time spent in seconds; built at 1000 and
        // finished at 1042 gives 42.
        if (jeu instanceof Quiz)
            extraValue = (int)(System.currentTimeMillis() / 1000 - start_time);

        // Without a delegate the dialog stays open and nothing is sent.
        if (delegate != null) {
            this.realDismiss();
            delegate.qrdialog_sendResponse(array, extraValue);
        }
    }

    private void actionPrevious() {
        this.flipperSelectPage(this.flipperDisplayed - 1);
    }

    private void actionNext() {
        this.flipperSelectPage(this.flipperDisplayed + 1);
    }

    /**
     * Left empty so dismiss calls, including those made by cancel, do not close the dialog.
     */
    @Override
    public void dismiss() {

    }

    // _____ slide delegate ____
    @Override
    public void qrsDelegate_onResponseSelected(String responseId, CompetitionQuestionResponse question) {
        // A normal question moves to the next page; a sub-question keeps the same page and only
        // refreshes the buttons. On the last page the target is past the end, so only the buttons
        // update.
        this.flipperSelectPage(this.flipperDisplayed + (question.question_sub ? 0 : 1));
    }


    @Override
    public void qrsDelegate_onValidate(boolean submit) {
        // Finish shows only when the slide asks to submit and every question has an answer.
        this.finishButton.setVisibility(submit && isComplete() ?
                View.VISIBLE : View.GONE);
    }
}
