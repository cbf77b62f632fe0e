package com.ixdatix.culturebd.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ortiz.touchview.TouchImageView;

/**
 * Pager of the image reader, whose pages hold zoomable TouchImageViews. While a page is zoomed in
 * and can still pan in the drag direction, the drag stays with the image; the pager turns the
 * page only once the image has reached its edge.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) {
            // A positive dx is a drag to the right, which shows the left part of the image.
            return v.canScrollHorizontally(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * Pinch gestures may hand the pager an event whose pointer it no longer tracks, which makes
     * ViewPager throw "pointerIndex out of range". Such an event is simply not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
