/*
 * Decides once whether the tag-discovery tutorial should show, caching the answer as an int in the
 * shared 'uks' preferences: -1 means undecided and 1 means never show.
 */
package com.ixdatix.culturebd.components;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdatix.culturebd.models.Tag;

public class TutoManager {

    private static String PREF_NAME = "uks";
    private static String PREF_TUTO_TAG = "tuto_tag";
    private static TutoManager _sharedInstance;

    public static TutoManager sharedInstance() {

        if (_sharedInstance == null) {

            _sharedInstance = new TutoManager();

        }

        return _sharedInstance;
    }

    public boolean mustDisplay_tagDiscover(Context ctx)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // On the first call, 1 is stored when Tag.hasTag() is true and 0 otherwise; with 0 the
        // tutorial shows until setDisplayed_tagDiscover writes 1.
        int res = sharedPreferences.getInt(PREF_TUTO_TAG, -1);
        if(res == -1) {
            res = Tag.hasTag() ? 1 : 0;
            sharedPreferences.edit().putInt(PREF_TUTO_TAG, res).apply();
        }

        return res != 1;
    }
    public void setDisplayed_tagDiscover(Context ctx)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(PREF_TUTO_TAG, 1).apply();
    }
}
