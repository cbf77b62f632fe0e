package com.ixdatix.culturebd.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.AppRaterManager;

/**
 * Asks the user to rate the app, for AppRaterManager. "Rate now" opens the app's store page and
 * is not asked again, "later" waits a day, "never" stops the requests; each closes the dialog.
 * Closing it with back counts as "later".
 */
public class AppRaterDialog extends Dialog implements View.OnClickListener {

    private static final String STORE_APP_URI = "market://details?id=";

    // The context given by AppRaterManager (an activity); getContext() is a theme wrapper of it.
    private Context context;

    public AppRaterDialog(Context context) {
        super(context);
        this.context = context;
    }

    // LIFE CYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.app_rater_dialog);

        init();
    }

    private void init() {
        findViewById(R.id.apprater_rateButton).setOnClickListener(this);
        findViewById(R.id.apprater_laterButton).setOnClickListener(this);
        findViewById(R.id.apprater_neverButton).setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppRaterManager.sharedInstance().userAskRemindLater(context);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:break;
            case R.id.apprater_rateButton:
                actionRate();
                break;
            case R.id.apprater_laterButton:
                actionLater();
                break;
            case R.id.apprater_neverButton:
                actionNever();
                break;
        }
    }

    // ____ ACTION _____

    private void actionRate() {
        // Once the store page has been offered, the request is not shown again.
        AppRaterManager.sharedInstance().userAskDontShow(context);
        openStorePage();
        dismiss();
    }

    private void actionLater() {
        AppRaterManager.sharedInstance().userAskRemindLater(context);
        dismiss();
    }

    private void actionNever() {
        AppRaterManager.sharedInstance().userAskDontShow(context);
        dismiss();
    }

    /**
     * The app's page in the store app.
     */
    private void openStorePage() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URI + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // no store app on this device
        }
    }
}
