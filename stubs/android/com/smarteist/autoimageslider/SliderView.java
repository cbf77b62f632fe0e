// Stand-in for com.smarteist.autoimageslider.SliderView (the page model of SliderLayout): the
// slider library is not served in this build. Written from its subclasses in this tree
// (view/CoverSliderView, view/ZoomableSliderView): they build the page view in getView() and
// bind it in bindViewData(), reading context, imageUrl, onSliderClickListener and getScaleType().
package com.smarteist.autoimageslider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class SliderView {
    protected Context context;
    protected String imageUrl;
    protected OnSliderClickListener onSliderClickListener;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public SliderView(Context context) {
        this.context = context;
    }

    /** Builds the page's view; SliderLayout calls it each time the page is put in the pager. */
    public abstract View getView();

    /** Binds imageUrl, the scale type and the click listener to a page built by getView. */
    public abstract void bindViewData(View v, ImageView autoSliderImage);

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
    }

    public interface OnSliderClickListener {
        void onSliderClick(SliderView sliderView);
    }
}
