/*
 * Shows a book's summary as HTML text capped at five lines, with a row that expands it to full
 * height and collapses it again. init inflates the layout and caches the views; load stores the
 * book id and passes the summary to initText, which resets the text and decides after layout
 * whether the toggle row is shown. Clicking that row logs a synopsis analytics event and runs
 * expandCollapse, whose animation end handlers set the final label and line cap.
 */
package com.ixdatix.culturebd.controllers.book;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.FirebaseAnalyticsHelper;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.models.Book;

public class TexterController extends ViewController implements View.OnClickListener {

    /**
     * Collapsed line count; expandCollapse reads maxLines equal to this value as meaning
     * collapsed.
     */
    private static final int maxLine = 5;

    private View resumeView;
    private TextView resume;
    private View resumeReadMoreView;
    private TextView resumeActionLabel;
    private ImageView resumeActionArrow;

    /**
     * Set by load and sent with the read-more analytics event.
     */
    private String book_id;

    public TexterController(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        view = View.inflate(context, R.layout.book_texter,null);

        resumeView =  view.findViewById(R.id.booktexter_resumeLayout);
        resume =  view.findViewById(R.id.booktexter_resume);
        resumeActionArrow = view.findViewById(R.id.booktexter_resumeActionArrow2);
        resumeActionLabel = view.findViewById(R.id.booktexter_resumeActionLabel);

        resumeReadMoreView = view.findViewById(R.id.booktexter_resumeReadmore);
        resumeReadMoreView.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.book_separtor_title)).setText(R.string.summary);
    }

    /**
     * Resets the summary block: no line cap, wrap-content height, read-more label, unrotated
     * arrow. A previous toggle leaves a fixed pixel height and a rotated arrow, so without this
     * new text would appear at the old size.
     */
    private void initText(String _resume, final TextView _text, View _contentView,final View _readmoreView, TextView _actionLabel, View _actionImage) {
        _text.setMaxLines(Integer.MAX_VALUE);

        // A null or empty summary hides the whole block instead of showing an empty one.
        if (!Utils.isNullOrEmpty(_resume)) {
            _contentView.setVisibility(View.VISIBLE);
            _text.setText(Html.fromHtml(_resume));
        } else {
            _contentView.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams lp =  _text.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        _text.setLayoutParams(lp);
        _actionLabel.setText(R.string.readMore);
        _actionImage.setRotation(0);

        // Line count needs a completed layout, so the check waits in the view's queue. Text
        // wrapping to 7 lines is capped at 5 with the toggle visible; 5 lines or fewer keep the
        // toggle hidden.
        _text.post(new Runnable() {
            @Override
            public void run() {
                if (_text.getLineCount()>maxLine) {
                    _text.setMaxLines(maxLine);
                    _readmoreView.setVisibility(View.VISIBLE);
                } else {
                    _readmoreView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * init must have run first, since every view used here was cached there.
     */
    public void load(Book _book) {

        book_id = _book.id;
        initText(_book.str_getResume(), resume, resumeView,  resumeReadMoreView,resumeActionLabel, resumeActionArrow);
    }

    @Override
    public void onClick(View _v) {
        int id = _v.getId();
        if (id == R.id.booktexter_resumeReadmore) {
            actionResume();
        }
    }

    private void actionResume() {
        Bundle params = new Bundle();
        // Category and id together identify which book's summary was toggled; the event is logged
        // on every click, expanding or collapsing.
        params.putString("item_category", "book");
        params.putString("item_id", this.book_id);
        FirebaseAnalyticsHelper.logEventIfSafe("synopsis_readmore", params);
        expandCollapse(resume, resumeActionLabel, resumeActionArrow);
    }

    /**
     * Direction comes from max lines alone: a cap of 5 means collapsed, so grow to the full
     * measured height; otherwise shrink to the five-line height. Each direction animates the
     * layout height and the arrow rotation together for 300 ms.
     */
    private void expandCollapse(final TextView _text, final TextView _actionLabel, final View _actionImg) {

        if (_text.getMaxLines() == maxLine) {
            // Current height from the last measure, then the full height from a fresh measure at
            // the same width with unlimited lines.
            int myNowHeight = _text.getMeasuredHeight();
            _text.setMaxLines(Integer.MAX_VALUE);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(_text.getWidth(), View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            _text.measure(widthMeasureSpec,heightMeasureSpec);
            int myFutureHeight=_text.getMeasuredHeight();

            ViewGroup.LayoutParams lp =  _actionLabel.getLayoutParams();
            // Fixing the label's width now keeps it from resizing when its text switches to read
            // less.
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.width = _actionLabel.getMeasuredWidth();
                _actionLabel.setLayoutParams(lp);
            }
            ValueAnimator slideAnimator = ValueAnimator
                    .ofInt(myNowHeight, myFutureHeight);

            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = _text.getLayoutParams();
                    lp.height = value.intValue();
                    _text.setLayoutParams(lp);
                }
            });

            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(_actionImg, "rotation", 0.0f, -180f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300);
            set.play(slideAnimator).with(rotateAnimator);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    _actionLabel.setText(R.string.readLess);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();

        } else {
            int myNowHeight = _text.getMeasuredHeight();
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(_text.getWidth(), View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // The cap is set only to learn the collapsed height and is lifted straight after, so
            // text is not clipped during the shrink; onAnimationEnd restores it.
            _text.setMaxLines(maxLine);
            _text.measure(widthMeasureSpec,heightMeasureSpec);
            int myFutureHeight=_text.getMeasuredHeight();
            _text.setMaxLines(Integer.MAX_VALUE);


            ValueAnimator slideAnimator = ValueAnimator
                    .ofInt(myNowHeight, myFutureHeight);


            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = _text.getLayoutParams();
                    lp.height = value.intValue();
                    _text.setLayoutParams(lp);
                }
            });

            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(_actionImg, "rotation", -180f, 0.0f);
            AnimatorSet set = new AnimatorSet();
            set.play(slideAnimator).with(rotateAnimator);

            set.setDuration(300);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Re-applying the cap returns the text to the state the next click reads as
                    // collapsed.
                    _text.setMaxLines(maxLine);
                    _actionLabel.setText(R.string.readMore);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        }
    }


}
