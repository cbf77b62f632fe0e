/*
 * Swaps two views horizontally with property animators. The incoming view slides from off screen
 * to its place while the outgoing view slides away, both by the screen's shorter side in pixels as
 * given by Pc. A listener makes both views visible at the start and leaves only the incoming one
 * visible at the end.
 */
package com.ixdatix.culturebd.components.MT;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

public class MTAnimator
{
    /**
     * Only DIRECTION_RIGHT changes what slide does; every other value, these included, gives the
     * leftward movement.
     */
    public static final int DIRECTION_BOTTOM = 0;
    public static final int DIRECTION_TOP = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_LEFT = 3;

    public static void init()
    {

    }

    // Slides inView in while outView slides out; outView is hidden and reset at the end
    public static void slide(
            Context context,
            final View outView,
            final View inView,
            int outDuration,
            int inDuration,
            int direction)
    {
        // Default is leftward: inView starts one shorter side to the right and outView ends the
        // same distance to the left. On a 1080x1920 screen that is +1080 and -1080 px.
        float startInValue = Pc.getMinSide(context);
        float endOutValue = -Pc.getMinSide(context);
        if(direction == DIRECTION_RIGHT)
        {
            startInValue= -Pc.getMinSide(context);
            endOutValue = Pc.getMinSide(context);
        }
        ObjectAnimator mTranslateXIn = ObjectAnimator.ofFloat(inView, "translationX", startInValue, 0);
        mTranslateXIn.setDuration(inDuration);

        ObjectAnimator mTranslateXout = ObjectAnimator.ofFloat(outView, "translationX", 0,endOutValue);
        mTranslateXout.setDuration(outDuration);
        AnimatorSet set = new AnimatorSet();
        // with() starts both animators together, and each keeps its own duration, so the set ends
        // when the longer one ends.
        set.play(mTranslateXout).with(mTranslateXIn);
        set.addListener(new AnimatorSet.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {
                outView.setVisibility(View.VISIBLE);
                inView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                outView.setVisibility(View.GONE);
                inView.setVisibility(View.VISIBLE);
                outView.setX(0);
            }
            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });
        set.start();
    }
}
