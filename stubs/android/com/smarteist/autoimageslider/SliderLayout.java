// Stand-in for com.smarteist.autoimageslider.SliderLayout: the slider library is not served in
// this build. A FrameLayout holding an androidx ViewPager over the SliderViews it is given, with
// a PageIndicatorView at the bottom that follows the selected page. The indicator and transform
// animation settings are kept but not drawn. Only the members the app calls, plus
// getCurrentPagePosition/setCurrentPagePosition/getPagerIndicator for tests.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {
    private static final long AUTO_SCROLL_DELAY_MS = 2000;

    private final List<SliderView> sliderViews = new ArrayList<>();
    private final ViewPager viewPager;
    private final PageIndicatorView pagerIndicator;
    private final PagerAdapter adapter;
    private boolean circularMode = false;
    private boolean autoScrolling = false;
    private IndicatorAnimations indicatorAnimation = IndicatorAnimations.SLIDE;
    private SliderAnimations sliderTransformAnimation = SliderAnimations.SIMPLETRANSFORMATION;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            int count = sliderViews.size();
            if (!autoScrolling || count < 2) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= count) {
                if (!circularMode) {
                    return;
                }
                next = 0;
            }
            viewPager.setCurrentItem(next, true);
            postDelayed(this, AUTO_SCROLL_DELAY_MS);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return sliderViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = sliderViews.get(position).getView();
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt whenever the list changes.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pagerIndicator = new PageIndicatorView(context);
        int margin = Math.round(8 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = margin;
        addView(pagerIndicator, lp);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerIndicator.setSelection(position);
            }
        });
    }

    public void addSliderView(SliderView sliderView) {
        sliderViews.add(sliderView);
        adapter.notifyDataSetChanged();
        pagerIndicator.setCount(sliderViews.size());
        pagerIndicator.setSelection(viewPager.getCurrentItem());
        restartAutoScroll();
    }

    public void resetSliderViews() {
        sliderViews.clear();
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        pagerIndicator.setCount(0);
        pagerIndicator.setSelection(0);
        removeCallbacks(autoScroll);
    }

    public void setCircularMode(boolean circularMode) {
        this.circularMode = circularMode;
    }

    public void setAutoScrolling(boolean autoScrolling) {
        this.autoScrolling = autoScrolling;
        restartAutoScroll();
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
        this.indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        this.sliderTransformAnimation = animation;
    }

    public void setPagerIndicatorSelectedColor(int color) {
        pagerIndicator.setSelectedColor(color);
    }

    public void setPagerIndicatorUnselectedColor(int color) {
        pagerIndicator.setUnselectedColor(color);
    }

    public int getCurrentPagePosition() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentPagePosition(int position) {
        viewPager.setCurrentItem(position, false);
    }

    public PageIndicatorView getPagerIndicator() {
        return pagerIndicator;
    }

    private void restartAutoScroll() {
        removeCallbacks(autoScroll);
        if (autoScrolling) {
            postDelayed(autoScroll, AUTO_SCROLL_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
