/*
 * Navigation operations a host provides: pushing or popping view controllers, returning to the
 * MyBook controller, going back and starting another activity.
 */
package com.ixdatix.culturebd.interfaces;

import android.content.Intent;

import com.ixdatix.culturebd.controllers.app.NavigatedViewController;

public interface NavigationInterface {

    public void pushViewController(NavigatedViewController viewController);
    public void popToViewController(NavigatedViewController viewController);
    public void popToMyBookController();
    public boolean back();

    public void navigateToActivity(Intent intent);
}
