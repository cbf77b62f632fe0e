/*
 * Holds the account and profile of a user and moves them to and from JSON. toJsonObject writes
 * every field under its JSON key, with auth_key as "token", firstname as "first_name" and desc as
 * "description". loadFromJsonObject reads those keys back and resets any missing one to "", while
 * updateFromJsonObject merges a partial object into the current values. toProfileJsonObject reuses
 * the full export and strips the account keys.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Model {
    public String email;
    public String pseudo;
    public String firstname;
    public String name;
    public String auth_key;
    public String fb_token;
    public String avatar;
    public String addr1;
    public String addr2;
    public String cp;
    public String town;
    public String birthday;
    public String country;
    public String desc;

    public User(JSONObject json) {
        super();
        loadFromJsonObject(json);
    }

    /**
     * Every field starts as "" so callers can compare or concatenate without null checks; id is
     * not set here.
     */
    public User() {
        super();
        email = "";
        pseudo = "";
        firstname = "";
        name = "";
        auth_key = "";
        fb_token = "";
        avatar = "";

        addr1 = "";
        addr2 = "";
        cp = "";
        town = "";
        birthday = "";
        country = "";
        desc = "";
    }

    /**
     * Same output as toJsonObject minus the email and token keys, so the profile payload carries
     * neither the email nor the auth key.
     */
    public JSONObject toProfileJsonObject() {
        JSONObject json = this.toJsonObject();
        json.remove("email");
        json.remove("token");
        return json;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id",          Utils.notNullString(id));
            json.put("email",       Utils.notNullString(email));
            json.put("token",       Utils.notNullString(auth_key));
            json.put("pseudo",      Utils.notNullString(pseudo));
            json.put("name",        Utils.notNullString(name));
            json.put("first_name",  Utils.notNullString(firstname));
            json.put("avatar",      Utils.notNullString(avatar));
            json.put("addr1",       Utils.notNullString(addr1));
            json.put("addr2",       Utils.notNullString(addr2));
            json.put("cp",          Utils.notNullString(cp));
            json.put("town",        Utils.notNullString(town));
            json.put("birthday",    Utils.notNullString(birthday));
            json.put("country",     Utils.notNullString(country));
            json.put("description", Utils.notNullString(desc));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Merges a partial object. A missing key keeps the current value.
     */
    public void updateFromJsonObject(JSONObject json) {
        // Key names match toJsonObject, so its output can be merged back here unchanged.
        id          = Utils.notNullJsonString(json, "id", this.id);
        email       = Utils.notNullJsonString(json, "email", this.email);
        auth_key    = Utils.notNullJsonString(json, "token", this.auth_key);

        name        = Utils.notNullJsonString(json, "name", this.name);
        pseudo      = Utils.notNullJsonString(json, "pseudo", this.pseudo);

        firstname   = Utils.notNullJsonString(json, "first_name", this.firstname);
        avatar      = Utils.notNullJsonString(json, "avatar", this.avatar);
        addr1       = Utils.notNullJsonString(json, "addr1", this.addr1);
        addr2       = Utils.notNullJsonString(json, "addr2", this.addr2);
        cp          = Utils.notNullJsonString(json, "cp", this.cp);
        town        = Utils.notNullJsonString(json, "town", this.town);
        birthday    = Utils.notNullJsonString(json, "birthday", this.birthday);
        country     = Utils.notNullJsonString(json, "country", this.country);
        desc        = Utils.notNullJsonString(json, "description", this.desc);
    }

    @Override
    public void loadFromJsonObject(JSONObject json) {
        // Unlike updateFromJsonObject, a missing key resets the field to "", so this replaces the
        // whole state.
        id           = Utils.notNullJsonString(json, "id", "");
        email        = Utils.notNullJsonString(json, "email", "");
        auth_key     = Utils.notNullJsonString(json, "token", "");
        name         = Utils.notNullJsonString(json, "name", "");
        pseudo       = Utils.notNullJsonString(json, "pseudo", "");

        firstname   = Utils.notNullJsonString(json, "first_name", "");
        avatar      = Utils.notNullJsonString(json, "avatar", "");
        addr1       = Utils.notNullJsonString(json, "addr1", "");
        addr2       = Utils.notNullJsonString(json, "addr2", "");
        cp          = Utils.notNullJsonString(json, "cp", "");
        town        = Utils.notNullJsonString(json, "town", "");
        birthday    = Utils.notNullJsonString(json, "birthday", "");
        country     = Utils.notNullJsonString(json, "country", "");
        desc        = Utils.notNullJsonString(json, "description", "");
    }

    /**
     * Code du pays, 1 si le champ n'est pas un nombre
     */
    public String getCountryCode() {
        // Examples: "33" gives "33", "033" gives "33", and "France" or "" gives "1". A null
        // country also gives "1", since parseInt throws NumberFormatException on null.
        int code = 1;
        try {
            code = Integer.parseInt(country);
        } catch (NumberFormatException ignored) {

        }
        return ""+code;
    }
}
