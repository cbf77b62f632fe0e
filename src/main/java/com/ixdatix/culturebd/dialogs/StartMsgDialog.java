/*
 * Shows a start-up message either as an image loaded from an address or as plain text, and reports
 * back to a delegate. Every way of closing, including dismiss, goes through realDismiss, so the
 * delegate's close callback fires each time the dialog goes away. Tapping the message resolves its
 * link through the shared router. When a route matches, the dialog closes first and the delegate
 * is then asked to navigate.
 */
package com.ixdatix.culturebd.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.StartMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;

public class StartMsgDialog extends Dialog implements View.OnClickListener {

    private StartMsgDialogDelegate delegate;
    private StartMsg msg;

    public StartMsgDialog(Activity activity, StartMsg msg, StartMsgDialogDelegate delegate) {
        super(activity);

        this.delegate    = delegate;
        this.msg         = msg;
    }

    /**
     * Callbacks the caller implements: one receives a matched route to open, the other runs after
     * the dialog closes.
     */
    public interface StartMsgDialogDelegate{
        public void smsg_navigateTo(PCRouter.PCResponse response);
        public void smsg_onClose();
    }

    public void dismiss() {
        realDismiss();
    }

    public void realDismiss() {
        super.dismiss();

        delegate.smsg_onClose();
    }


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.startmsg_dialog);

        init();
    }

    private void init(){
        findViewById(R.id.startMsg_closeButton).setOnClickListener(this);
        final ImageView img = findViewById(R.id.startMsg_img);
        TextView txt = findViewById(R.id.startMsg_txt);
        final ProgressWheel progress  = findViewById(R.id.startMsg_loading);
        findViewById(R.id.startMsg_msgLayout).setOnClickListener(this);

        // With an image address, the text is hidden and a progress wheel shows until loading
        // completes; without one, the text is shown and the wheel is hidden.
        if(!Utils.isNullOrEmpty(msg.img)){
            txt.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(msg.img, img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed or cancelled image load closes the dialog through realDismiss, so
                    // the delegate's close callback still fires.
                    close();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    close();
                }
            });
        } else {
            txt.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);

            txt.setText(msg.txt);
        }
    }

    private void close(){
        realDismiss();
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.startMsg_msgLayout:
                PCRouter.PCResponse resp = PCRouter.sharedInstance().matchRoute(msg.link);
                // If the link matches no route, the tap is ignored and the dialog stays open;
                // otherwise realDismiss runs before navigation, so smsg_onClose is called before
                // smsg_navigateTo.
                if(resp != null){
                    realDismiss();
                    delegate.smsg_navigateTo(resp);
                }
                break;
            case R.id.startMsg_closeButton:
                close();
                break;
        }
    }
}
