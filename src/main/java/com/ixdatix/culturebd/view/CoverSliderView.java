/*
 * Supplies one page for an image slider. getView inflates the cover page layout, stores its
 * progress wheel in a field and hands the view to bindViewData. bindViewData hides the image,
 * shows the wheel and starts loading imageUrl through the loader from ImageLoaderHelper. Every
 * loader outcome shows the image and hides the wheel, and a successful load also passes the bitmap
 * to the optional delegate. bindViewData reads the progressWheel field, so getView must run before
 * it, and a click forwards this slider to onSliderClickListener when one is set.
 */
package com.ixdatix.culturebd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.smarteist.autoimageslider.SliderView;

public class CoverSliderView extends SliderView {

    private ProgressWheel progressWheel;
    private CoverSliderViewDelegate delegate;

    @Override
    public View getView(){
        // Inflated with no parent, so the root's XML layout attributes are ignored until the
        // slider attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.book_cover_sliderview, null);
        ImageView imageView = view.findViewById(R.id.iv_auto_image_slider);
        progressWheel = view.findViewById(R.id.loadingWhell);

        bindViewData(view, imageView);
        return view;
    }

    @Override
    public void bindViewData(View v, final ImageView autoSliderImage) {
        CoverSliderView sliderView = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onSliderClickListener != null) onSliderClickListener.onSliderClick(sliderView);
            }
        });

        // Image Loader
        autoSliderImage.setScaleType(getScaleType());
        // INVISIBLE rather than GONE keeps the image's space in the layout while the wheel spins.
        autoSliderImage.setVisibility(View.INVISIBLE);
        this.progressWheel.setVisibility(View.VISIBLE);
        // The callbacks hide this page's wheel, even if a later getView replaces the field.
        final ProgressWheel wheel = this.progressWheel;

        ImageLoaderHelper.sharedInstance().getImageLoader(context).displayImage(imageUrl, autoSliderImage, ImageLoaderHelper.sharedInstance().getOption_liste(), new ImageLoadingListener() {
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
                // Only a successful load reaches the delegate. Failure and cancel just reveal the
                // image view as it stands.
                if(delegate != null){
                    delegate.onImageLoaded(loadedImage);
                }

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

    public CoverSliderView(Context context) {
        super(context);
        this.delegate = null;
    }

    /**
     * The delegate may be null, in which case a load only updates visibility.
     */
    public CoverSliderView(Context context, CoverSliderViewDelegate delegate) {
        super(context);
        this.delegate = delegate;
    }

    public interface CoverSliderViewDelegate {
        void onImageLoaded(Bitmap imageLoaded);
    }
}
