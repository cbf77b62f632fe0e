/*
 * Holds integer identifiers for app-wide notifications as static constants in a single class with
 * no state or methods.
 */
package com.ixdatix.culturebd.components;

/******************************************************************************
 * Classe de gestion globale des notifications
 *****************************************************************************/
public class AppNotification {

    // Notifications globales
    public static final int NOTIF_MENU_REFRESHED = 1;
    public static final int NOTIF_CART_UPDATED = 2;
    public static final int NOTIF_USER_BOOK_UPDATED = 3;
    public static final int NOTIF_USER_BOOK_UPDATE_FAILED = 4;
    public static final int NOTIF_USER_BOOK_START_UPDATE = 5;
    /**
     * Values are not in declaration order; 1 through 9 are each used once here, so a new
     * notification should take 10 to stay distinct.
     */
    public static final int NOTIF_USER_BOOK_UPDATING_PROGRESS = 9;
    public static final int USER_UPDATED = 6;
    public static final int BOOK_DB_STATE_UPDATED = 7;
    public static final int SERIE_FOLLOW_STATE_CHANGED = 8;
}
