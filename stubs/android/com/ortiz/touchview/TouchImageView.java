// Stand-in for com.ortiz.touchview.TouchImageView: the library is not served in this build. The
// app (adapter/ImageReaderAdapter, layout image_reader_page) only finds it and shows an image in
// it, so here it is a plain ImageView, without zoom.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
