// Stand-in for com.smarteist.autoimageslider.SliderLayout: the slider library is not served in
// this build. A FrameLayout holding an androidx ViewPager over the SliderViews it is given, with
// a PageIndicatorView at the bottom that follows the selected page. It neither scrolls by itself
// nor animates, so the settings for those are taken and not used. Only the members the app calls.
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

/**
 * addSliderView and resetSliderViews keep the page list, the adapter's count and the indicator's
 * dot count in step, and a page-change listener on the pager moves the indicator's selection as
 * the user swipes.
 */
public class SliderLayout extends FrameLayout {
    private final List<SliderView> sliderViews = new ArrayList<>();
    private final ViewPager viewPager;
    private final PageIndicatorView pagerIndicator;
    private final PagerAdapter adapter;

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
    }

    public void resetSliderViews() {
        sliderViews.clear();
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        pagerIndicator.setCount(0);
        pagerIndicator.setSelection(0);
    }

    public void setCircularMode(boolean circularMode) {
    }

    public void setAutoScrolling(boolean autoScrolling) {
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setPagerIndicatorSelectedColor(int color) {
        pagerIndicator.setSelectedColor(color);
    }

    public void setPagerIndicatorUnselectedColor(int color) {
        pagerIndicator.setUnselectedColor(color);
    }
}
