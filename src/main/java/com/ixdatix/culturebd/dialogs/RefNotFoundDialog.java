/*
 * Tells the user a reference was not found, offering a button that opens a contribution page in
 * the browser and a close button. Every way out goes through actionClose, which closes the dialog
 * and then calls the delegate's onClose.
 */
package com.ixdatix.culturebd.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.view.ActionButton;

public class RefNotFoundDialog extends Dialog {
    public interface RefNotFoundDelegate {
        void onClose();
    }

    // Delegate
    private RefNotFoundDelegate delegate;

    // INIT
    public  RefNotFoundDialog(Context c, RefNotFoundDelegate d) {
        super(c);
        delegate = d;
    }

    /**
     * Closes the dialog without notifying the delegate; actionClose relies on it.
     */
    public void realDismiss() {
        super.dismiss();
    }

    // DISMISS
    @Override
    public void dismiss() {
        // Routed through actionClose so a dismissal from outside also notifies the delegate.
        actionClose();
    }

    // LIFE CYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ref_notfound_dialog);

        init();
    }

    private void init() {
        View view = findViewById(R.id.notfound_contributeButton);
        view.setOnClickListener(view1 -> {
            // The page address is the front URL from WSManager followed by a path from the string
            // resources.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    WSManager.getFrontUrl() + getContext().getString(R.string.URL_contributeToCBD_DB)));
            getContext().startActivity(browserIntent);
            actionClose();
        });

        ActionButton button = new ActionButton(getContext(), findViewById(R.id.notfound_closeButton));
        button.setOnClickListener(view1 -> {
            actionClose();
        });
        button.setText(R.string.button_close);
        button.setNoIconMode();
    }


    // ____ ACTION _____
    private void actionClose() {
        realDismiss();
        // Called after the dialog has closed, using the delegate given to the constructor.
        delegate.onClose();
    }

}
