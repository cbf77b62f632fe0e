/*
 * Measures an image view from its drawable's aspect ratio: the height follows the given width. If
 * mt_max_height is positive and the height exceeds it, the height is capped and the width shrunk
 * to keep the ratio. With no drawable, the default measuring runs.
 */
package com.ixdatix.culturebd.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MTImageView extends AppCompatImageView {

    public int mt_max_height = 0;

    public MTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = this.getDrawable();

        if(d!=null){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1000 and a 400x600 drawable give ceil(1000*600/400) = 1500. With
            // mt_max_height at 900 the result becomes 600x900. Only the spec's size is used; its
            // mode is not checked.
            int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());

            if(this.mt_max_height>0 && height>this.mt_max_height){
                height = this.mt_max_height;
                width = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
            }

            setMeasuredDimension(width, height);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
