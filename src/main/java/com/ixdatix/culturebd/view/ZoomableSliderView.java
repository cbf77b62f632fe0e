/*
 * Supplies one slider page with the same cover layout and loading flow as CoverSliderView, but
 * with no delegate. getView inflates the page, stores its progress wheel and calls bindViewData.
 * bindViewData hides the image, shows the wheel and loads imageUrl through the ImageLoader
 * singleton rather than the helper's context-based loader. Every loader outcome reveals the image
 * and hides the wheel. bindViewData reads the progressWheel field, so getView must run first, and
 * a click forwards this slider to onSliderClickListener when one is set.
 */
package com.ixdatix.culturebd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.smarteist.autoimageslider.SliderView;

public class ZoomableSliderView extends SliderView {
    private ProgressWheel progressWheel;
    @Override
    public View getView(){
        // Inflated without a parent, so the root's XML layout attributes wait until the slider
        // attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.book_cover_sliderview, null);
        ImageView imageView = view.findViewById(R.id.iv_auto_image_slider);
        progressWheel = view.findViewById(R.id.loadingWhell);


        bindViewData(view, imageView);
        return view;
    }

    @Override
    public void bindViewData(View v, final ImageView autoSliderImage) {
        ZoomableSliderView sliderView = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onSliderClickListener != null) onSliderClickListener.onSliderClick(sliderView);
            }
        });

        // Image Loader
        autoSliderImage.setScaleType(getScaleType());
        // INVISIBLE keeps the image's space while loading, so the page does not collapse around
        // the wheel.
        autoSliderImage.setVisibility(View.INVISIBLE);
        this.progressWheel.setVisibility(View.VISIBLE);
        // The callbacks hide this page's wheel, even if a later getView replaces the field.
        final ProgressWheel wheel = this.progressWheel;

        ImageLoader.getInstance().displayImage(imageUrl, autoSliderImage, ImageLoaderHelper.sharedInstance().getOption_liste(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                autoSliderImage.setVisibility(View.VISIBLE);
                wheel.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                autoSliderImage.setVisibility(View.VISIBLE);
                wheel.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                autoSliderImage.setVisibility(View.VISIBLE);
                wheel.setVisibility(View.GONE);
            }
        });
    }

    public ZoomableSliderView(Context context) {
        super(context);
    }
}
