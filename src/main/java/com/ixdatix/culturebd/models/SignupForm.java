/*
 * Holds the sign-up form fields and writes them as the JSON object sent for registration. Each
 * null field is passed through notNullString.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupForm {
    public String email;
    public String password;
    public String newsletter_optin;
    public String username;
    public String country;
    public String civility;
    public String pseudo;

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("username", Utils.notNullString(username));
            object.put("email", Utils.notNullString(email));
            object.put("password", Utils.notNullString(password));
            // newsletter_optin is sent under the key "newsletter". All other fields use their own
            // names as keys.
            object.put("newsletter", Utils.notNullString(newsletter_optin));
            object.put("country", Utils.notNullString(country));
            object.put("civility", Utils.notNullString(civility));
            object.put("pseudo", Utils.notNullString(pseudo));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
