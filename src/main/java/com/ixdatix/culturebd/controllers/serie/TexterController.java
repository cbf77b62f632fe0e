/*
 * Shows a series summary in a collapsible text block: init inflates the layout and finds the
 * views, load stores the series id and fills the summary, and each tap on the read-more view logs
 * an analytics event and toggles the text between five lines and its full length. initText decides
 * after layout whether the toggle is needed at all. expandCollapse reads the current max-lines
 * value to tell the collapsed state from the expanded one, so that value is the state the two
 * methods share. load uses the views found by init, so init must have run first.
 */
package com.ixdatix.culturebd.controllers.serie;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.FirebaseAnalyticsHelper;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.models.Serie;

public class TexterController extends ViewController implements View.OnClickListener {
    /**
     * Line limit of the collapsed summary; expandCollapse treats a TextView whose max lines equal
     * this value as collapsed and any other value as expanded.
     */
    private static final int maxLine = 5;

    // id
    private String serie_id;

    // Resume
    private View resumeView;
    private TextView resume;
    private TextView resumeActionLabel;
    private View resumeReadMoreView;
    private View resumeActionArrow;

    public TexterController(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        view = View.inflate(context, R.layout.book_texter, null);

        // Resume content
        resumeView = view.findViewById(R.id.booktexter_resumeLayout);
        resume = view.findViewById(R.id.booktexter_resume);
        resumeActionArrow = view.findViewById(R.id.booktexter_resumeActionArrow2);
        resumeActionLabel = view.findViewById(R.id.booktexter_resumeActionLabel);
        resumeReadMoreView = view.findViewById(R.id.booktexter_resumeReadmore);
        // Only the read-more view gets a click listener, and onClick filters on its id.
        resumeReadMoreView.setOnClickListener(this);

        TextView textView = view.findViewById(R.id.book_separtor_title);
        textView.setText(R.string.summary);
    }

    /**
     * Resets the block to its starting state before showing a new summary: unlimited lines so the
     * full text is laid out, a wrap-content height to undo any fixed pixel height left by an
     * earlier animation, the read-more label and an unrotated arrow.
     */
    private void initText(String summary, TextView text, View mainView, View actionView, TextView actionLabel, View actionImage) {
        text.setMaxLines(Integer.MAX_VALUE);

        // An empty or null summary hides the whole block instead of showing an empty section.
        if (Utils.isNullOrEmpty(summary)) {
            mainView.setVisibility(View.GONE);
        } else {
            mainView.setVisibility(View.VISIBLE);
            text.setText(Html.fromHtml(summary));
        }

        ViewGroup.LayoutParams params = text.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        text.setLayoutParams(params);

        actionLabel.setText(R.string.readMore);
        actionImage.setRotation(0);

        // The line count is only known after layout, so the check is posted to run once the text
        // is measured. Example: a summary that wraps to 8 lines is cut to 5 and the action view is
        // shown; one that wraps to 4 keeps all its lines and the action is hidden.
        text.post(new Runnable() {
            @Override
            public void run() {
                if (text.getLineCount() > maxLine) {
                    text.setMaxLines(maxLine);
                    actionView.setVisibility(View.VISIBLE);
                } else
                    actionView.setVisibility(View.GONE);
            }
        });
    }

    // ____ HADLE VO ____
    public void load(Serie serie) {
        // Stored before the text is filled so later taps log the id of the series now shown.
        serie_id = serie.id;

        // Resume
        initText(serie.str_getResume(), resume, resumeView, resumeReadMoreView, resumeActionLabel, resumeActionArrow);
    }

    // ____ CLICK ____
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.booktexter_resumeReadmore)
            actionResume();
    }

    private void actionResume() {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", "serie");
        bundle.putString("item_id", serie_id);
        // Logged on every tap, whether that tap expands or collapses the text.
        FirebaseAnalyticsHelper.logEventIfSafe("synopsis_readmore", bundle);
        expandCollapse(resume, resumeActionLabel, resumeActionArrow);
    }

    // __ ANIMATION ___
    private void expandCollapse(final TextView text, final TextView actionLabel, final View actionImg) {
        // Expanding: the full text is measured at the current width with no height bound, then the
        // height animates from the five-line height to that value while the arrow turns from 0 to
        // -180 degrees, both over 300 ms.
        if (text.getMaxLines() == maxLine) {
            final int initialHeight = text.getMeasuredHeight();
            text.setMaxLines(Integer.MAX_VALUE);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(text.getWidth(), View.MeasureSpec.AT_MOST);
            text.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int finalHeight = text.getMeasuredHeight();

            // Fix width
            ViewGroup.LayoutParams labelLayout = actionLabel.getLayoutParams();
            // Pins the label to the width it has now, so switching its text to read-less at the
            // end does not resize it.
            if (labelLayout.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                labelLayout.width = actionLabel.getMeasuredWidth();
                actionLabel.setLayoutParams(labelLayout);
            }

            ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, finalHeight);
            // Each frame writes the animated value as a fixed pixel height; initText later
            // restores wrap-content.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = text.getLayoutParams();
                    layoutParams.height = val;
                    text.setLayoutParams(layoutParams);
                }
            });

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(actionImg, "rotation", 0, -180);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.play(valueAnimator).with(objectAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The label changes only once the animation has ended.
                    actionLabel.setText(R.string.readLess);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();

        } else {
            // Collapsing: the target is the five-line height, measured by applying the limit for a
            // moment.
            final int initialHeight = text.getMeasuredHeight();
            text.setMaxLines(maxLine);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(text.getWidth(), View.MeasureSpec.AT_MOST);
            text.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int finalHeight = text.getMeasuredHeight();

            // Lines go back to unlimited so the full text stays laid out while the height shrinks;
            // the five-line limit is set again only in onAnimationEnd, which also marks the text
            // as collapsed for the next tap.
            text.setMaxLines(Integer.MAX_VALUE);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, finalHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = text.getLayoutParams();
                    layoutParams.height = val;
                    text.setLayoutParams(layoutParams);
                }
            });

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(actionImg, "rotation", -180, 0);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(valueAnimator).with(objectAnimator);
            animatorSet.setDuration(300);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    text.setMaxLines(maxLine);
                    actionLabel.setText(R.string.readMore);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }
}
