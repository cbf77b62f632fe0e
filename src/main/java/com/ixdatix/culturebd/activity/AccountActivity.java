/*
 * Shows the logged-in user's profile as an editable form and lets them save it to the server or
 * log out. onCreate sends anyone not logged in to the connection screen. init binds the views, and
 * load fills them from the stored User, including a country spinner built from the menu's country
 * list and a date picker for the birthday. The save button runs checkForm, copies the fields into
 * the User and sends it with updateProfile; the callback then either merges, stores and broadcasts
 * the user or shows an error. The two country lists and birthdayCalendar are shared state that
 * load sets up before any click can use them.
 */
package com.ixdatix.culturebd.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.MenuManager;
import com.ixdatix.culturebd.components.MyToast;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.SimpleItem;
import com.ixdatix.culturebd.models.User;
import com.ixdatix.culturebd.view.ActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends SubActivity {

    /**
     * Used both to parse the stored birthday and to write a picked date back. Locale.US keeps the
     * digits and separators fixed whatever the device language, e.g. "1990-03-07".
     */
    private static final String BIRTHDAY_DATEFORMAT = "yyyy-MM-dd";

    /*-------------------------------------------------------------------------- Ui elements */
    private ImageView avatar;
    private TextView pseudo;

    /**
     * Filled from user.pseudo in load, but actionValidate does not copy it back into the User.
     */
    private EditText inputPseudo;
    private EditText inputName;
    private EditText inputFirstname;
    private EditText inputBirthday;
    private EditText inputAddr1;
    private EditText inputAddr2;
    private EditText inputCp;
    private EditText inputTown;
    private Spinner spinnerCountry;
    private EditText inputDesc;

    private TextView errorLabel;
    /**
     * Wrappers around the two button views; both report clicks to this activity.
     */
    private ActionButton sendButton;
    private ActionButton logoutButton;


    /*-------------------------------------------------------------------------- Data */
    private ArrayList<SimpleItem> countriesSource;
    /**
     * Holds the country labels in the same order as countriesSource, so spinner position i matches
     * countriesSource item i. Both lists are filled by loadCountries.
     */
    private ArrayList<String> countriesSpinnerData;

    /**
     * Shared by the date picker, which opens on its date, and by the date listener, which writes
     * the chosen date into it.
     */
    private Calendar birthdayCalendar;





    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(!UserManager.sharedInstance().isLogged(this))
        {
            // finish() does not return from onCreate, so the layout is still set and init and load
            // still run after this redirect.
            PCRouter.sharedInstance().toConnection(false).navigateFromActivity(this);
            finish();
        }

        setContentView(R.layout.account_activity);
        init();
        // load writes into the views that init looks up, so it must come after init.
        load();
    }

    @Override
    protected void init()
    {
        super.init();

        avatar = findViewById(R.id.account_avatar);
        pseudo = findViewById(R.id.account_pseudo);

        inputPseudo = findViewById(R.id.account_formValue_pseudo);
        inputName = findViewById(R.id.account_formValue_name);
        inputFirstname = findViewById(R.id.account_formValue_firstname);
        inputBirthday = findViewById(R.id.account_formValue_birthday);
        inputAddr1 = findViewById(R.id.account_formValue_addr1);
        inputAddr2 = findViewById(R.id.account_formValue_addr2);
        inputCp = findViewById(R.id.account_formValue_cp);
        inputTown = findViewById(R.id.account_formValue_town);
        spinnerCountry = findViewById(R.id.account_formValue_country);
        inputDesc = findViewById(R.id.account_formValue_description);
        errorLabel = findViewById(R.id.account_formError);

        sendButton = new ActionButton(this, findViewById(R.id.account_sendButton));
        logoutButton = new ActionButton(this, findViewById(R.id.account_logoutButton));

        // onClick tells the two buttons apart by their view id.
        sendButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }


    @Override
    protected String getScreenName() {
        return "Account detail";
    }

    private void load()
    {
        User user = UserManager.sharedInstance().getUser(this);

        // The avatar URL from the stored user is loaded asynchronously with the shared avatar
        // display options.
        ImageLoader.getInstance().displayImage(user.avatar, avatar, ImageLoaderHelper.sharedInstance().getOption_liste_avatar());
        pseudo.setText(user.pseudo);

        inputPseudo.setText(user.pseudo);
        inputName.setText(user.name);
        inputFirstname.setText(user.firstname);
        inputBirthday.setText(user.birthday);
        inputAddr1.setText(user.addr1);
        inputAddr2.setText(user.addr2);
        inputCp.setText(user.cp);
        inputTown.setText(user.town);
        inputDesc.setText(user.desc);

        // Restyles the logout button as a dark gray outlined button with text only, so it differs
        // from the save button.
        logoutButton.view.setBackgroundResource(R.drawable.action_button_darkgray_border);
        logoutButton.setText(R.string.logout);
        logoutButton.text.setTextColor(getResources().getColor(R.color.theme_darkgray));
        logoutButton.setNoIconMode();

        sendButton.text.setText(R.string.save);
        sendButton.setNoIconMode();

        // Countries
        loadCountries();
        // loadCountries must run first, because the adapter wraps countriesSpinnerData and
        // getCountrySelection reads both lists.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, countriesSpinnerData);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(spinnerAdapter);
        spinnerCountry.setSelection(getCountrySelection(user));

        // Birthday
        birthdayCalendar = Calendar.getInstance();
        final SimpleDateFormat sdf_birthday = new SimpleDateFormat(BIRTHDAY_DATEFORMAT, Locale.US);
        try {
            // If the stored birthday does not match the pattern, the ParseException is caught and
            // the calendar keeps the current date, so the picker opens on today.
            birthdayCalendar.setTime(sdf_birthday.parse(user.birthday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // DatePicker months are zero-based like Calendar.MONTH, so they are copied as is:
                // picking March gives 2, which updateBirthday formats as "03".
                birthdayCalendar.set(Calendar.YEAR, year);
                birthdayCalendar.set(Calendar.MONTH, monthOfYear);
                birthdayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBirthday();
            }
        };
        final Context context = this;
        inputBirthday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Seeding the dialog from birthdayCalendar makes it reopen on the last chosen or
                // stored date.
                new DatePickerDialog(context, date, birthdayCalendar.get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void updateBirthday()
    {
        SimpleDateFormat sdf = new SimpleDateFormat(BIRTHDAY_DATEFORMAT, Locale.US);
        inputBirthday.setText(sdf.format(birthdayCalendar.getTime()));
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
            case R.id.account_logoutButton:
                actionLogout();
                break;
            case R.id.account_sendButton:
                actionValidate();
                break;
            default:
                break;
        }
    }

    private String checkForm()
    {
        if(Utils.isNullOrEmpty(inputName.getText().toString()))
            return getString(R.string.account_formlabel_name);
        if(Utils.isNullOrEmpty(inputFirstname.getText().toString()))
            return getString(R.string.account_formlabel_firstname);
        if(Utils.isNullOrEmpty(inputAddr1.getText().toString()))
            return getString(R.string.account_formlabel_addr1);
        if(Utils.isNullOrEmpty(inputCp.getText().toString()))
            return getString(R.string.account_formlabel_cp);
        if(Utils.isNullOrEmpty(inputTown.getText().toString()))
            return getString(R.string.account_formlabel_town);

        return null;
    }

    private void actionLogout()
    {
        UserManager.sharedInstance().logout(this);
        // After the session is cleared, leaves this screen through the normal back navigation.
        onBackPressed();
    }

    private void actionValidate()
    {
        String check = checkForm();

        if(check == null)
        {
            errorLabel.setVisibility(View.GONE);
            // The waiting dialog stays up until one of the three callbacks dismisses it.
            showWaitingDialog();

            // Every form field except the pseudo is written into the User returned by getUser
            // before the request is sent. updateUser is only called on success.
            final User user = UserManager.sharedInstance().getUser(this);
            user.name = inputName.getText().toString();
            user.firstname = inputFirstname.getText().toString();
            user.birthday = inputBirthday.getText().toString();
            user.addr1 = inputAddr1.getText().toString();
            user.addr2 = inputAddr2.getText().toString();
            user.cp = inputCp.getText().toString();
            user.town = inputTown.getText().toString();
            // Maps the selected label back to its country id through the parallel lists.
            user.country = getCountryCodeFromLabel((String)spinnerCountry.getSelectedItem());
            user.desc = inputDesc.getText().toString();

            final Context context = this;
            WSManager.sharedInstance().updateProfile(this, user, new WSCallback() {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // Views and dialogs are only touched inside runOnUiThread in each callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            MyToast.makeText(context, R.string.error_title_network, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onError(Call call, Response response)
                {
                    JSONObject json = WSManager.getResponseJson(response);
                    // Fallback text used when the response has no JSON body or the JSON has no
                    // "msg" entry.
                    String error = "Erreur server";
                    try {
                        if (json != null) error = json.getString("msg");
                    } catch (JSONException e) {
                        // Nothing to be done
                    }

                    final String errorMsg = error;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            errorLabel.setVisibility(View.VISIBLE);
                            // The server message is placed into the localized error template, and
                            // the error label is shown under the form.
                            errorLabel.setText(String.format(getString(R.string.account_form_error_serv), errorMsg));
                        }
                    });
                }

                @Override
                public void onSuccess(Call call, Response response)
                {
                    // The response data is read here, before switching threads; the Runnable only
                    // uses the parsed object.
                    final JSONObject json = WSManager.getResponseJsonData(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            // The server's reply is merged into the user before it is saved and
                            // before the notification is sent, so both reflect what the server
                            // returned.
                            user.updateFromJsonObject(json);
                            MyToast.makeText(context, R.string.account_update_confirm, Toast.LENGTH_SHORT).show();

                            // Save
                            UserManager.sharedInstance().updateUser(user, context);

                            // Post notification
                            MTNotificationCenter.sharedInstance().sendNotification(AppNotification.USER_UPDATED);
                        }
                    });
                }
            });
        }
        else
        {
            errorLabel.setVisibility(View.VISIBLE);
            // Names the first missing field in the error template; no request is sent.
            errorLabel.setText(String.format(getString(R.string.account_form_error_field_missing), check));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Nothing to do
    }


    private void loadCountries()
    {
        countriesSource = MenuManager.sharedInstance().getCountries(this);
        countriesSpinnerData = new ArrayList<>();

        for(SimpleItem item : countriesSource)
            countriesSpinnerData.add(item.label);
    }

    private int getCountrySelection(User user)
    {
        // Works in two steps: country code to label through countriesSource, then label to spinner
        // index through countriesSpinnerData.
        String refCountryCode = user.getCountryCode();

        // Retrieve corresponding label from countriesSource
        String label_selection = null;
        for(SimpleItem item : countriesSource)
        {
            if(item.id.compareTo(refCountryCode) == 0)
            {
                label_selection = item.label;
                break;
            }
        }

        // Retrieve index in countriesSpinnerData
        int result = -1;
        if(label_selection != null)
            result = countriesSpinnerData.indexOf(label_selection);

        // Fallback order when the user's code is unknown: first the entry labelled "France", then
        // position 0. Example: with no match and "France" at index 12, the spinner selects 12.
        if(result == -1)
            result = countriesSpinnerData.indexOf("France");

        if(result == -1)
            result = 0;

        return result;
    }


    private String getCountryCodeFromLabel(String label)
    {
        // Linear search by exact label. If several items share a label, the first one's id wins.
        for(SimpleItem item : countriesSource)
            if(item.label.compareTo(label) == 0)
                return item.id;

        // Returned when no label matches, for example when the spinner has no selection and label
        // is null.
        return "1";
    }

}
