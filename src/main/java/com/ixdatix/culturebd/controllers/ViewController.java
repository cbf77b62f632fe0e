/*
 * Pairs an optional view with a context; each constructor stores its arguments, then calls the
 * overridable init, so a subclass's init runs before that subclass's own field initializers.
 */
package com.ixdatix.culturebd.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/** Gère un élement graphique */
public class ViewController {
    public View view;
    protected Context context;
    public ViewController(Context c) {
        context = c;
        init();
    }
    public ViewController(Context c, View v) {
        view = v;
        context = c;
        init();
    }
    protected void init() {

    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
