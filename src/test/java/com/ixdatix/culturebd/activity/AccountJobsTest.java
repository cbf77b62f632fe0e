/*
 * Drives the account screens end to end against the stub server: drawer login, Facebook login and
 * sign-up, account creation, password reset, profile editing and logout. Each test builds
 * activities with Robolectric, fills fields by id, clicks buttons and runs the main looper through
 * waitUntil until the screen or the server shows the outcome. Outcomes are checked on the app side
 * (UserManager, the three list tables, the drawer header, dialogs and toasts) and on the server
 * side, in the stub server's private maps (users, sessions, devices, passwordResets, routes),
 * which field reads or changes by reflection.
 */
package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.MenuManager;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.push.MTPushHelper;
import com.ixdatix.culturebd.models.User;
import com.ixdatix.culturebd.models.db.DB_My_Collection_Item;
import com.ixdatix.culturebd.models.db.DB_My_Read_Item;
import com.ixdatix.culturebd.models.db.DB_My_Wishlist_Item;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends JobTestBase {

    /**
     * System properties outlive a test, so the Facebook token and e-mail set by the two Facebook
     * tests are cleared here and never reach a later test.
     */
    @After
    public void clearFacebook() {
        System.clearProperty("facebook.testToken");
        System.clearProperty("facebook.testEmail");
    }

    /** J26: drawer login button → POST /user/auth → user kept, lists synced, push token sent again, collection opened. */
    @Test
    public void loginKeepsUserSyncsListsRegistersPushAndOpensCollection() throws Exception {
        // The push token is stored before launch so the login has one to send; its entry in the
        // stub server's devices map is checked below.
        MainActivity main = launchWithPushToken("tok-26");
        // The login button sits in the navigation drawer's header; the click only asks for
        // ConnectionActivity, which startNext builds after checking its class.
        drawerHeader(main).findViewById(R.id.menu_button_loggin).performClick();
        ConnectionActivity co = startNext(main, ConnectionActivity.class);
        // The pseudo "demo" is typed rather than the e-mail; the assertions below show it still
        // logs the seeded account in.
        type(co, R.id.connection_input_email, "demo");
        type(co, R.id.connection_input_password, "demo1234");
        co.findViewById(R.id.connection_action_send).performClick();
        waitUntil("the login", co::isFinishing);

        // A login started from the drawer asks for the collection screen next, unlike
        // openConnection's toConnection(false).
        assertEquals(MyCollectionActivity.class.getName(), shadowOf(co).getNextStartedActivity().getComponent().getClassName());
        assertEquals("demo", UserManager.sharedInstance().getUser(co).pseudo);
        // UserManager.updating must also be false, so the counts are read after the sync ends
        // rather than halfway through; 3, 2 and 1 are the demo account's collection, wishlist and
        // read items.
        waitUntil("the three lists", () -> !UserManager.updating && DB_My_Collection_Item.count(DB_My_Collection_Item.class) == 3
                && DB_My_Wishlist_Item.count(DB_My_Wishlist_Item.class) == 2 && DB_My_Read_Item.count(DB_My_Read_Item.class) == 1);
        // deviceUser gives the "user" value the server stored for this token; the logout test
        // expects "" for the same token once the session is gone.
        waitUntil("the push token sent with the session", () -> "1".equals(deviceUser("tok-26")));
        waitUntil("the drawer's logged-in header", () -> drawerHeader(main).findViewById(R.id.menu_logged_layout).getVisibility() == View.VISIBLE);
    }

    /** J26 rules: an empty password is refused before any call, a 401 shows the identification error, another code the server error. */
    @Test
    public void loginChecksPasswordAndShowsRefusals() throws Exception {
        MainActivity main = launch();
        ConnectionActivity co = openConnection(main);
        type(co, R.id.connection_input_email, "demo");
        // No wait here: the refusal dialog must already be showing when the click returns.
        co.findViewById(R.id.connection_action_send).performClick();
        assertTrue(dialogTexts().contains(co.getString(R.string.error_mdp_format)));

        type(co, R.id.connection_input_password, "wrong");
        co.findViewById(R.id.connection_action_send).performClick();
        waitUntil("the identification error", () -> dialogTexts().contains(co.getString(R.string.error_identification)));

        ((Map<?, ?>) field(server, "routes")).remove("POST /user/auth");
        // With POST /user/auth removed from the server's routes, the same request gets a 404,
        // shown with the server error title.
        co.findViewById(R.id.connection_action_send).performClick();
        waitUntil("the server error", () -> dialogTexts().contains("404")
                && dialogTexts().contains(co.getString(R.string.error_title_server)));
        // None of the three attempts may leave a user logged in.
        assertFalse(UserManager.sharedInstance().isLogged(co));
    }

    /** J27: a known Facebook account is logged in through POST /user/fb-login, its token kept. */
    @Test
    public void facebookLoginOfKnownAccount() {
        // The stub server knows an account for this token, so the Facebook login goes straight
        // through without a sign-up form.
        System.setProperty("facebook.testToken", "fbtoken-known");
        System.setProperty("facebook.testEmail", "fbuser@example.com");
        ConnectionActivity co = openConnection(launch());
        co.findViewById(R.id.connection_action_fblogin).performClick();
        waitUntil("the login", co::isFinishing);
        User user = UserManager.sharedInstance().getUser(co);
        assertEquals("fbuser", user.pseudo);
        // The Facebook token is kept on the stored user, not only sent once.
        assertEquals("fbtoken-known", user.fb_token);
    }

    /** J27: a new Facebook account gets the sign-up form with its e-mail; registering creates it, linked to the token. */
    @Test
    public void facebookSignUpOfNewAccount() throws Exception {
        System.setProperty("facebook.testToken", "fbtoken-new");
        System.setProperty("facebook.testEmail", "nouveau@example.com");
        ConnectionActivity co = openConnection(launch());
        co.findViewById(R.id.connection_action_fblogin).performClick();
        // A token the server doesn't know leads to the sign-up form, filled with the e-mail the
        // test set.
        waitUntil("the sign-up form", () -> co.findViewById(R.id.connection_registerLayout).getVisibility() == View.VISIBLE);
        assertEquals("nouveau@example.com", ((EditText) co.findViewById(R.id.register_input_email)).getText().toString());
        // A Facebook sign-up hides the password field and shows the complete-fb text, so only the
        // pseudo needs typing.
        assertEquals(View.GONE, co.findViewById(R.id.register_input_password).getVisibility());
        assertEquals(View.VISIBLE, co.findViewById(R.id.register_completefb_txt).getVisibility());

        type(co, R.id.register_input_pseudo, "Nouveau_Lecteur");
        co.findViewById(R.id.register_action_send).performClick();
        waitUntil("the login", co::isFinishing);
        assertEquals("Nouveau_Lecteur", UserManager.sharedInstance().getUser(co).pseudo);
        assertEquals("fbtoken-new", UserManager.sharedInstance().getUser(co).fb_token);
        // account finds the server's record by pseudo; its fbToken shows the link was made on the
        // server, not only in the app.
        assertEquals("fbtoken-new", field(account("Nouveau_Lecteur"), "fbToken"));
    }

    /** J28: POST /user/create, then back to the login form with the confirmation, not logged in. */
    @Test
    public void createAccountReturnsToLoginWithConfirmation() throws Exception {
        ConnectionActivity co = openConnection(launch());
        co.findViewById(R.id.connection_action_gotoRegister).performClick();
        type(co, R.id.register_input_email, "lea@example.com");
        // An accented letter and a single dot pass the client check, unlike "lea..bd" below.
        type(co, R.id.register_input_pseudo, "léa.bd");
        type(co, R.id.register_input_password, "secret");
        co.findViewById(R.id.register_action_send).performClick();
        waitUntil("the confirmation", () -> dialogTexts().contains(co.getString(R.string.register_confirmation_msg)));
        // After the confirmation the login layout is showing again.
        assertEquals(View.VISIBLE, co.findViewById(R.id.connection_connectionLayout).getVisibility());
        assertEquals("lea@example.com", field(account("léa.bd"), "email"));
        // Creating an account does not log it in.
        assertFalse(UserManager.sharedInstance().isLogged(co));
    }

    /** J28 rules: e-mail, pseudo and password are checked before any call; a 401 shows the server's msg. */
    @Test
    public void createAccountChecksInputAndShowsServerRefusal() {
        ConnectionActivity co = openConnection(launch());
        co.findViewById(R.id.connection_action_gotoRegister).performClick();
        // Each row is e-mail, pseudo, password and expected error, and differs from a valid input
        // in one field only: no dot after @, a two-letter pseudo, two dots in a row, a
        // three-character password.
        String[][] cases = {
                {"lea@example", "lea", "secret", co.getString(R.string.error_email_format)},
                {"lea@example.com", "le", "secret", co.getString(R.string.error_pseudo_empty)},
                {"lea@example.com", "lea..bd", "secret", co.getString(R.string.error_pseudo_format)},
                {"lea@example.com", "lea", "abc", co.getString(R.string.error_mdp_format)}};
        for (String[] c : cases) {
            type(co, R.id.register_input_email, c[0]);
            type(co, R.id.register_input_pseudo, c[1]);
            type(co, R.id.register_input_password, c[2]);
            co.findViewById(R.id.register_action_send).performClick();
            // The checks run on the click itself, so each dialog is read at once; the expected
            // message is also the failure text.
            assertTrue(c[3], dialogTexts().contains(c[3]));
        }
        // The pseudo stays "lea" from the last case, so every field passes the client check and
        // only the server refuses, as this e-mail already has an account.
        type(co, R.id.register_input_email, "demo@example.com");
        type(co, R.id.register_input_password, "secret");
        co.findViewById(R.id.register_action_send).performClick();
        waitUntil("the server's refusal", () -> dialogTexts().contains("Un compte existe déjà avec cette adresse e-mail."));
    }

    /** J29: "forgot" sends POST /user/request-password-reset and shows the reply; fewer than 3 characters are refused first. */
    @Test
    public void passwordResetSendsLoginOrRefusesShortOne() throws Exception {
        ConnectionActivity co = openConnection(launch());
        // "de" is one character short of the 3-character minimum, so the reset is refused before
        // any call.
        type(co, R.id.connection_input_email, "de");
        co.findViewById(R.id.connection_action_forgot).performClick();
        assertTrue(dialogTexts().contains(co.getString(R.string.error_password_reset)));

        type(co, R.id.connection_input_email, "demo");
        co.findViewById(R.id.connection_action_forgot).performClick();
        // The check runs on the list's toString, so the text matches even inside a longer line.
        waitUntil("the reply", () -> dialogTexts().toString().contains("Un e-mail pour choisir un nouveau mot de passe"));
        // The server records the account's e-mail though the login was typed, and holds exactly
        // one entry, so the refused "de" attempt added none.
        assertEquals("[demo@example.com]", field(server, "passwordResets").toString());
    }

    /** J30: the drawer avatar opens the profile with the user's data and stored countries; save sends POST /user/update. */
    @Test
    public void editProfileShowsAndSavesUserData() throws Exception {
        MainActivity main = loggedIn();
        drawerHeader(main).findViewById(R.id.menu_avatar).performClick();
        AccountActivity acc = startNext(main, AccountActivity.class);
        assertEquals("Martin", text(acc, R.id.account_formValue_name));
        assertEquals("demo", text(acc, R.id.account_formValue_pseudo));
        // The pseudo is shown but cannot be edited.
        assertFalse(acc.findViewById(R.id.account_formValue_pseudo).isEnabled());
        assertEquals("12 rue des Lilas", text(acc, R.id.account_formValue_addr1));
        Spinner country = acc.findViewById(R.id.account_formValue_country);
        // The 5 countries are the ones loggedIn waited for.
        assertEquals(5, country.getAdapter().getCount());
        assertEquals("France", country.getSelectedItem());

        type(acc, R.id.account_formValue_town, "Lyon");
        // Position 1 ends up stored as "2" on the server, so the value sent is not the spinner
        // position itself.
        country.setSelection(1);
        acc.findViewById(R.id.account_sendButton).performClick();
        // The confirmation is a toast, so the texts of its view are searched.
        waitUntil("the confirmation", () -> ShadowToast.getLatestToast() != null
                && shownTexts(ShadowToast.getLatestToast().getView()).contains(acc.getString(R.string.account_update_confirm)));
        assertEquals("Lyon", field(account("demo"), "town"));
        assertEquals("2", field(account("demo"), "country"));
        // A fresh UserManager must read the town back from what was stored, not from the instance
        // held in memory.
        setStatic(UserManager.class, "_sharedInstance", null);
        assertEquals("Lyon", UserManager.sharedInstance().getUser(acc).town);
    }

    /** J30 rules: name, first name, address, postcode and town are required; a refused update shows the server's msg. */
    @Test
    public void editProfileRequiresFieldsAndShowsRefusal() throws Exception {
        MainActivity main = loggedIn();
        // The profile screen is built straight from PCRouter's intent, without the drawer.
        AccountActivity acc = Robolectric.buildActivity(AccountActivity.class, PCRouter.sharedInstance().toAccount().getIntent(main)).setup().get();
        TextView error = acc.findViewById(R.id.account_formError);
        int[] required = {R.id.account_formValue_name, R.id.account_formValue_firstname, R.id.account_formValue_addr1,
                R.id.account_formValue_cp, R.id.account_formValue_town};
        // Each required field is emptied alone, the send is refused with the form error, then its
        // value is put back so the next case misses only one field.
        for (int id : required) {
            String kept = text(acc, id);
            type(acc, id, "");
            acc.findViewById(R.id.account_sendButton).performClick();
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(error.getText().toString().startsWith("Champ obligatoire manquant"));
            type(acc, id, kept);
        }

        ((Map<?, ?>) field(server, "sessions")).clear();
        // With the server's sessions cleared, the update is refused and the server's message lands
        // in the form error view.
        acc.findViewById(R.id.account_sendButton).performClick();
        waitUntil("the refusal", () -> error.getText().toString().contains("Session expirée, reconnectez-vous."));
    }

    /** J31: logout empties the user, resets sync dates, clears the tables, sends the push token again, drawer shows login. */
    @Test
    public void logoutClearsEverythingAndShowsLoginButton() throws Exception {
        MainActivity main = loggedIn();
        // Waiting for the sync gives logout dates and rows to clear; the next line checks the
        // collection sync date is no longer "0".
        waitUntil("the lists synced", () -> !UserManager.updating && DB_My_Collection_Item.count(DB_My_Collection_Item.class) == 3);
        assertFalse("0".equals(UserManager.sharedInstance().getCollectionLastSync(main)));
        AccountActivity acc = Robolectric.buildActivity(AccountActivity.class, PCRouter.sharedInstance().toAccount().getIntent(main)).setup().get();
        acc.findViewById(R.id.account_logoutButton).performClick();

        // A fresh instance reads what logout left stored, not what the old instance held.
        setStatic(UserManager.class, "_sharedInstance", null);
        assertFalse(UserManager.sharedInstance().isLogged(main));
        // After logout the stored user has an empty pseudo rather than being absent.
        assertEquals("", UserManager.sharedInstance().getUser(main).pseudo);
        assertEquals("0", UserManager.sharedInstance().getCollectionLastSync(main));
        assertEquals("0", UserManager.sharedInstance().getReadLastSync(main));
        assertEquals(0, DB_My_Collection_Item.count(DB_My_Collection_Item.class) + DB_My_Wishlist_Item.count(DB_My_Wishlist_Item.class));
        // "tok-login" is the token loggedIn stored; after logout it reaches the server again with
        // an empty user.
        waitUntil("the push token sent without session", () -> "".equals(deviceUser("tok-login")));
        waitUntil("the drawer's login button", () -> drawerHeader(main).findViewById(R.id.menu_unlog_layout).getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    private static MainActivity launch() {
        // A plain ACTION_MAIN intent; setup takes the activity through create, start and resume
        // before it is returned.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private MainActivity launchWithPushToken(String token) {
        // commit writes the token under MTPushHelper's key before launch, so the activity finds it
        // when it starts.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString(MTPushHelper.PREFKEY_TOKEN, token).commit();
        return launch();
    }

    /** The connection screen as the not-logged dialog opens it (no redirect to the collection). */
    private static ConnectionActivity openConnection(Activity from) {
        // Built from PCRouter's own intent, so the extras match what the app passes.
        return Robolectric.buildActivity(ConnectionActivity.class, PCRouter.sharedInstance().toConnection(false).getIntent(from)).setup().get();
    }

    private MainActivity loggedIn() throws Exception {
        MainActivity main = launchWithPushToken("tok-login");
        ConnectionActivity co = openConnection(main);
        type(co, R.id.connection_input_email, "demo@example.com");
        type(co, R.id.connection_input_password, "demo1234");
        co.findViewById(R.id.connection_action_send).performClick();
        waitUntil("the login", co::isFinishing);
        // Waiting for the 5 countries lets the profile tests find the country spinner already
        // filled.
        waitUntil("the countries", () -> MenuManager.sharedInstance().getCountries(main).size() == 5);
        return main;
    }

    private static View drawerHeader(MainActivity main) {
        // The drawer has one header view, at index 0, holding both the logged and unlogged
        // layouts.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /**
     * Sets the text directly, with no key events; an empty value stands for a cleared field.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static java.util.List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty list when no dialog was shown or the latest one is closed, so text from
        // an old dialog is never matched.
        return d == null || !d.isShowing() ? java.util.Collections.<String>emptyList() : shownTexts(d.getWindow().getDecorView());
    }

    private String deviceUser(String token) throws Exception {
        Object device = ((Map<?, ?>) field(server, "devices")).get(token);
        // null when the server has no device for the token, "" when it has one with no user.
        return device == null ? null : ((JSONObject) device).optString("user");
    }

    private Object account(String pseudo) throws Exception {
        for (Object u : ((Map<?, ?>) field(server, "users")).values()) {
            if (pseudo.equals(field(u, "pseudo"))) return u;
        }
        // null when no account on the server has this pseudo.
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only finds fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
