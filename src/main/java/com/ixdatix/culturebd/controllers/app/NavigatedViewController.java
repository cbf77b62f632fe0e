/*
 * Adds a navigationDelegate that NavigationController sets on every push or pop, so the controller
 * can request further navigation through it.
 */
package com.ixdatix.culturebd.controllers.app;

import android.content.Context;

import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.interfaces.NavigationInterface;

/** Gère un controleur de navigation */
public class NavigatedViewController extends ViewController {

    protected NavigationInterface navigationDelegate;
    public NavigatedViewController(Context c) {
        super(c);
    }

    public void setNavigationDelegate(NavigationInterface delegate) {
        navigationDelegate= delegate;
    }
}
