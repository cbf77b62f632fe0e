/*
 * Keeps a stack of controller views in a ViewFlipper: child order is the stack and the displayed
 * child is its top. Pushes slide in from the right, back slides to the previous child without
 * removing any, and pop replaces the whole stack. Activity-level moves go to the MenuInterface
 * delegate.
 */
package com.ixdatix.culturebd.controllers.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.ViewFlipper;

import com.ixdatix.culturebd.components.MT.FenAnimation;
import com.ixdatix.culturebd.interfaces.NavigationInterface;

/** Gère la navigation principale de l'application
 * Globalement il charge un controleur et le push a sa suite
 * Il permet de naviguer
 * */
public class NavigationController implements NavigationInterface {
    public ViewFlipper view;
    private Activity activity;
    private MenuController.MenuInterface delegate;

    public NavigationController(ViewFlipper v, Activity a, MenuController.MenuInterface dele) {
        view = v;
        activity = a;
        delegate = dele;
        init();
    }

    private void init() {
        view.removeAllViews();
    }

    /**
     * Sets the delegate even when the view is already shown; otherwise drops all children without
     * animation and shows only this one.
     */
    public void popToViewController(NavigatedViewController controller) {
        controller.navigationDelegate=this;
        if(controller.view!=view.getCurrentView()) {
            view.setInAnimation(null);
            view.setOutAnimation(null);
            view.removeAllViews();
            view.addView(controller.view);
            view.setDisplayedChild(0);
        }
    }

    public void pushViewController(NavigatedViewController controller) {
        controller.navigationDelegate=this;
        if(controller.view!=view.getCurrentView()) {
            // Children after the current one, left by back, are removed first: with A, B, C shown
            // at B, C is dropped and the new view D becomes index 2.
            int index = view.indexOfChild(view.getCurrentView());
            while (view.getChildCount() - 1 > index) {
                view.removeViewAt(view.getChildCount() - 1);
            }

            view.addView(controller.view);

            view.setInAnimation(FenAnimation.inFromRightAnimation());
            view.setOutAnimation(FenAnimation.outToLeftAnimation());

            view.setDisplayedChild(view.getChildCount() - 1);
        }
    }

    /**
     * Returns false at index 0 so the caller handles back itself; otherwise shows the previous
     * child and keeps later ones for the next push to remove.
     */
    public boolean back() {
        int index = view.indexOfChild(view.getCurrentView());
        if (index > 0) {
            view.setInAnimation(FenAnimation.inFromLeftAnimation());
            view.setOutAnimation(FenAnimation.outToRightAnimation());
            view.setDisplayedChild(index-1);
            return true;
        }
        return false;
    }

    public void navigateToActivity(Intent intent) {
        delegate.menu_pushActivity(intent);
    }

    public void popToMyBookController() {
        delegate.menu_popToMyCollection();
    }
}
