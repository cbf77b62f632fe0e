/*
 * Shows a title-less dialog with one line of text given at construction; ordinary dismiss calls
 * are ignored, so only realDismiss closes it.
 */
package com.ixdatix.culturebd.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.ixdatix.culturebd.R;

public class WaitingDialog extends Dialog {

    private String text;

    public WaitingDialog(Context context, String txt) {
        super(context);

        text = txt;
    }

    /**
     * Swallows dismissal from any caller of dismiss, so code holding the dialog must call
     * realDismiss to close it.
     */
    public void dismiss() {
        // Do nothing
    }

    public void realDismiss() {
        super.dismiss();
    }


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waiting_dialog);

        init();
    }

    private void init(){
        TextView txt = findViewById(R.id.waitingDialog_txt);


            txt.setText(text);
    }
}
