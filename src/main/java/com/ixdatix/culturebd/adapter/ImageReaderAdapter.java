/*
 * Pages through a list of image URIs in a ViewPager, one zoomable TouchImageView per page. A
 * ProgressWheel is shown until ImageLoader reports a final outcome. instantiateItem inflates the
 * page, adds it to the container and returns the page view itself as the page key.
 * isViewFromObject therefore compares by identity, and destroyItem removes that same view.
 */
package com.ixdatix.culturebd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ortiz.touchview.TouchImageView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

public class ImageReaderAdapter extends PagerAdapter {

    private Context context;
    private List<String> source;

    public ImageReaderAdapter(Context context, List<String> src) {
        super();
        this.context = context;
        this.source = src;
    }

    @Override
    public int getCount() {
        // The list is read without a null check, so the adapter needs a non-null source from
        // construction on.
        return source.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        // The page is inflated without a parent; its size comes from the MATCH_PARENT params given
        // to addView below.
        View pageView = View.inflate(context, R.layout.image_reader_page, null);
        final TouchImageView img = pageView.findViewById(R.id.touchImageView);
        final ProgressWheel loading = pageView.findViewById(R.id.loading);

        // The image stays hidden and the spinner visible until a terminal loading callback
        // arrives.
        img.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String res = source.get(position);
        // Failure, cancellation and completion all hide the spinner and reveal the image, so the
        // spinner never stays up after loading ends. A failed page simply shows whatever the
        // options leave in the view.
        ImageLoader.getInstance().displayImage(res, img, ImageLoaderHelper.sharedInstance().getOption_liste_preview(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                loading.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                loading.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                loading.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
            }
        });
        // The page is appended at MATCH_PARENT width and height.
        container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Returning the inflated view as the key is what lets isViewFromObject use plain reference
        // equality.
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view returned by instantiateItem, so it can be removed from
        // the container directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
