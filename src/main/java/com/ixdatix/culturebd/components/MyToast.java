/*
 * Builds a Toast whose view is inflated from toast_layout, with the text placed in its R.id.text
 * TextView. Callers must still call show().
 */
package com.ixdatix.culturebd.components;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdatix.culturebd.R;

public class MyToast {


    public static Toast makeText(Context context, int textRes, int duration) {
        // Resolves the string resource first, then takes the CharSequence path.
        return makeText(context, context.getString(textRes), duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        View v = View.inflate(context, R.layout.toast_layout, null);
        ((TextView) v.findViewById(R.id.text)).setText(text);
        toast.setView(v);
        return toast;
    }


}
