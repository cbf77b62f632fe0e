package com.ixdatix.culturebd.components;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdatix.culturebd.dialogs.AppRaterDialog;

/******************************************************************************
 * Classe de gestion de l'affichage de la demande utilisateur
 *****************************************************************************/
public class AppRaterManager {

    // Constantes de préférences
    private static String PREF_NAME = "armgp";
    /**
     * Holds a Unix time in seconds before which the dialog stays hidden. It is 0 when never set,
     * which allows display.
     */
    private static String PREF_LATER_SECOND = "waiting_time";
    private static String PREF_DONT_SHOW = "dont_show";

    // Nombre activites pour affichage dialog
    private static final int ACTIVITIES_DISPLAY_NB = 40;

    /******************************************************************************
     * INSTANCIATION
     ******************************************************************************/
    // Instance statique
    private static AppRaterManager _sharedInstance;

    // Instance par defaut
    public static AppRaterManager sharedInstance() {
        // Created lazily on first call. The counter and the flag live in this one instance for the
        // whole process.
        if (_sharedInstance == null) {
            _sharedInstance = new AppRaterManager();
        }
        return _sharedInstance;
    }

    /******************************************************************************
     * INITIALISATION DE CLASSE
     ******************************************************************************/

    // Variables init
    private int activitiesDisplayed = 0;
    /**
     * Starts true so onActivityDisplay counts nothing until init has read the preferences.
     */
    private boolean dont_show = true;

    // init pour activity
    public void init(Context context) {

        // Recuperation preference
        SharedPreferences prefs = this.getSharedPreference(context);

        // Init dont_show from prefs
        this.dont_show = prefs.getBoolean(PREF_DONT_SHOW, false);

        // Si l'affichage est permis, verifie le delai d'attente
        if (!this.dont_show) {

            // Date d'attente
            Long later_second = prefs.getLong(PREF_LATER_SECOND, 0);
            // Seconds, the same unit as the stored waiting time.
            Long now = System.currentTimeMillis() / 1000L;

            // Verif
            if (now < later_second) {
                // Hidden only while now is strictly before the stored time. At or after it,
                // display is allowed again.
                this.dont_show = true;
            }
        }
    }

    //
    // onActivityDisplay: indique l'affichage d'une activité
    //
    public void onActivityDisplay(Context context) {

        // Si on ne veut pas afficher le dialog
        if (this.dont_show == true) {
            // While hidden the counter stays put. It is never reset once it reaches 40, so every
            // later call shows the dialog until dont_show turns true.
            return;
        }

        // Incrementation compteur
        this.activitiesDisplayed++;

        // Lecture de indice
        if (this.activitiesDisplayed >= AppRaterManager.ACTIVITIES_DISPLAY_NB) {

            // Affichage du dialog
            this.displayRateDialog(context);
        }
    }

    //
    // getSharedPreference : retourne les preferences partagees
    //
    private SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(AppRaterManager.PREF_NAME, Context.MODE_PRIVATE);
    }

    //
    // displayRateDialog : montre le dialog de notation
    //
    private void displayRateDialog(Context context) {

        // Creation dialog
        AppRaterDialog dial = new AppRaterDialog(context);

        // Lancement dialog
        dial.show();
    }

    //
    // userAskRemindLater : (Dialog) Utilisateur repond plus tard
    //
    public void userAskRemindLater(Context context) {

        // Dont show
        this.dont_show = true;

        // Calcul date effective
        Long now = System.currentTimeMillis() / 1000L;
        // 24 * 3600 = 86400 seconds. Only the time is stored, not dont_show, so after the next
        // init the dialog can return once the day has passed.
        Long later_second = now + (24 * 3600); // Ajout 1 jour

        // Store global
        SharedPreferences prefs = this.getSharedPreference(context);

        // Stocke les storage
        prefs.edit().putLong(PREF_LATER_SECOND, later_second).apply();
    }

    //
    // userAskDontShow : (Dialog) Utilisateur desire ne pas afficher
    //
    public void userAskDontShow(Context context) {

        // Dont show
        this.dont_show = true;

        // Store
        SharedPreferences prefs = this.getSharedPreference(context);

        // Stocke les storage
        prefs.edit().putBoolean(PREF_DONT_SHOW, this.dont_show).apply();
    }
}
