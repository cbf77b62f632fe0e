package com.ixdatix.culturebd.controllers.book;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.models.BandeAnnonce;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a book's trailer as its preview image with a play sign. A tap opens the video player on
 * the trailer.
 */
public class BandeAnnonceController extends ViewController implements View.OnClickListener {

    private ImageView image;
    private View videoLayout;

    private BandeAnnonce bandeAnnonce;

    public BandeAnnonceController(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        view = View.inflate(context, R.layout.book_bandeannonce, null);
        ((TextView) view.findViewById(R.id.book_separtor_title)).setText(R.string.book_bandeannonce_title);

        image = view.findViewById(R.id.bookbandeannonce_img);
        videoLayout = view.findViewById(R.id.bookbandeannonce_videoLayout);
        videoLayout.setOnClickListener(this);
    }

    /**
     * Keeps the trailer for the tap. Without an image, the play sign stays on the dark background.
     */
    public void load(BandeAnnonce _bandeAnnonce) {
        bandeAnnonce = _bandeAnnonce;

        if (bandeAnnonce != null && !Utils.isNullOrEmpty(bandeAnnonce.img)) {
            ImageLoader.getInstance().displayImage(bandeAnnonce.img, image, ImageLoaderHelper.sharedInstance().getOption_liste());
        } else {
            image.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View _v) {
        if (_v.getId() == R.id.bookbandeannonce_videoLayout) {
            actionPlay();
        }
    }

    /**
     * Only a valid trailer (a YouTube or Dailymotion embed url) opens the player.
     */
    private void actionPlay() {
        if (bandeAnnonce == null || !bandeAnnonce.isValid()) {
            return;
        }

        PCRouter.PCResponse response = PCRouter.sharedInstance().toVideoPlayer(bandeAnnonce);
        if (context instanceof Activity) {
            response.navigateFromActivity((Activity) context);
        } else {
            response.openFromContext(context);
        }
    }
}
