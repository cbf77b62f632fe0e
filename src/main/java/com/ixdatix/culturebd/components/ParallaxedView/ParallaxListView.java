package com.ixdatix.culturebd.components.ParallaxedView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with a header whose background part scrolls at half the speed of the list: as the
 * header goes up by N pixels, its parallax view is moved down by N / 2 inside it.
 */
public class ParallaxListView extends ListView {

    private View header;
    private View parallax;

    public ParallaxListView(Context context) {
        super(context);
        init();
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateParallax();
            }
        });
    }

    /**
     * Adds header at the top of the list; parallax (a view inside header, or null) then moves at
     * half the scroll speed.
     */
    public void addMixedHeaderView(View header, View parallax) {
        this.header = header;
        this.parallax = parallax;
        addHeaderView(header);
        updateParallax();
    }

    private void updateParallax() {
        if (header == null || parallax == null) {
            return;
        }
        // The header is a child only while it is on screen; once it has left, its parallax
        // cannot be seen and keeps its last position.
        if (header.getParent() != this) {
            return;
        }
        int offset = -header.getTop();
        if (offset < 0) {
            // Over-scroll pulling the header down: the parallax follows the header.
            offset = 0;
        }
        parallax.setTranslationY(offset / 2f);
    }
}
