/*
 * Shows one member review of a book: the rating as stars and as a number, the member's avatar,
 * name and date, and the review text capped at five lines with a read-more toggle. init inflates
 * the layout and caches its views, so it must run before load fills them. load passes the review
 * body to initText, which resets the text and, after layout, decides whether the toggle is needed.
 * A click on the toggle logs an analytics event with the stored book id and runs expandCollapse,
 * which animates the text between its five-line and full heights.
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
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.models.CbdReview;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class ReviewController extends ViewController implements View.OnClickListener {


    /**
     * Line cap for the collapsed text; expandCollapse also reads maxLines equal to this value as
     * meaning the text is currently collapsed.
     */
    private static final int maxLine = 5;

    private TextView data;
    private View contentView;

    private View resumeReadMoreView;
    private TextView resumeActionLabel;
    private View resumeActionArrow;

    private ImageView rateImage;
    private TextView rateValue;
    private ImageView memberAvatar;
    private TextView memberName;
    private TextView date;

    /**
     * Book id kept from the last load call and sent only as the item_id of the read-more analytics
     * event.
     */
    private String book_id;

    public ReviewController(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        view = View.inflate(context, R.layout.book_review,null);

        contentView =  view.findViewById(R.id.bookreview_ContentLayout);
        data =  view.findViewById(R.id.bookreview_data);
        ((TextView) view.findViewById(R.id.book_separtor_title)).setText(R.string.cbdreview);

        resumeActionArrow = view.findViewById(R.id.bookreview_resumeActionArrow2);
        resumeActionLabel = view.findViewById(R.id.bookreview_resumeActionLabel);

        rateImage = view.findViewById(R.id.bookreview_rateImg);
        rateValue = view.findViewById(R.id.bookreview_ratingVal);

        memberAvatar = view.findViewById(R.id.bookreview_memberImg);
        memberName = view.findViewById(R.id.bookreview_memberName);
        date = view.findViewById(R.id.bookreview_date);

        resumeReadMoreView = view.findViewById(R.id.bookreview_resumeReadmore);
        resumeReadMoreView.setOnClickListener(this);
    }

    /**
     * Returns the text block to an uncapped state for new content, then decides after layout
     * whether to cap it. Each call rewrites max lines, height, label and arrow rotation, because
     * an earlier expand or collapse leaves a fixed pixel height and a rotated arrow behind.
     */
    private void initText(String _resume, final TextView _text, View _contentView,final View _readmoreView, TextView _actionLabel, View _actionImage) {
        _text.setMaxLines(Integer.MAX_VALUE);


        // Null or empty text hides the whole block; the previous text is not cleared, only hidden.
        if (!Utils.isNullOrEmpty(_resume)) {
            _contentView.setVisibility(View.VISIBLE);
            _text.setText(Html.fromHtml(_resume));
        } else {
            _contentView.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams lp =  _text.getLayoutParams();
        // The animations write fixed pixel heights into these params; WRAP_CONTENT lets the new
        // text size itself again.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        _text.setLayoutParams(lp);
        _actionLabel.setText(R.string.readMore);
        _actionImage.setRotation(0);


        // getLineCount needs a finished layout, so the check is posted to run later. A review
        // wrapping to 8 lines is capped to 5 and shows read more; one of 3 lines hides the toggle.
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

    public void load(CbdReview _review, String _book_id) {

        float rate = _review.getFloat(_review.rate);
        Utils.setRating(rateImage, rate);
        // Locale.FRANCE gives a comma decimal, so a rate of 4.5 shows as 4,50.
        rateValue.setText(String.format(Locale.FRANCE,"%.2f", rate));

        ImageLoader.getInstance().displayImage(_review.author_avatar, memberAvatar, ImageLoaderHelper.sharedInstance().getOption_liste_nodiskcache());
        memberName.setText(_review.author_pseudo);
        date.setText(_review.getFormattedDate());
        book_id = _book_id;

        initText(_review.getReview(), data, contentView,  resumeReadMoreView,resumeActionLabel, resumeActionArrow);
    }

    @Override
    public void onClick(View _v) {
        int id = _v.getId();
        if (id == R.id.bookreview_resumeReadmore) {
            actionResume();
        }
    }

    private void actionResume() {
        Bundle params = new Bundle();
        params.putString("item_id", this.book_id);
        FirebaseAnalyticsHelper.logEventIfSafe("cbdreview_readmore", params);
        expandCollapse( data,resumeActionLabel, resumeActionArrow);
    }

    /**
     * Chooses the direction from max lines alone: 5 means collapsed, so expand; any other value
     * means expanded, so collapse. Both branches measure the target height first, animate the
     * layout height and the arrow together over 300 ms, and set the label when the set ends.
     */
    private void expandCollapse(final TextView _text, final TextView _actionLabel, final View _actionImg) {
        if (_text.getMaxLines() == maxLine) {
            int myNowHeight = _text.getMeasuredHeight();
            _text.setMaxLines(Integer.MAX_VALUE);
            // AT_MOST the current width with an unspecified height makes measure report the height
            // all lines need, without waiting for a layout pass.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(_text.getWidth(), View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            _text.measure(widthMeasureSpec,heightMeasureSpec);
            int myFutureHeight=_text.getMeasuredHeight();

            ViewGroup.LayoutParams lp =  _actionLabel.getLayoutParams();
            // Pins a wrap-content label to its present width, so the switch to the read-less text
            // at the end does not change its width.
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
            // The target height is measured with the five-line cap, then the cap is lifted again
            // so lines are not cut off while the height shrinks; onAnimationEnd puts the cap back.
            int myNowHeight = _text.getMeasuredHeight();
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(_text.getWidth(), View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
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
                    // Restoring the cap here also makes the next click take the expand branch.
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
