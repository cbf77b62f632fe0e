/*
 * Converts a review between a JSON shape and fields, and formats it for display. The JSON holds a
 * "critique" object with the rates, the date and a nested "membre" author, plus a "bloc" object
 * that becomes the Block. loadFromJsonObject and toJsonObject use the same keys, so written output
 * can be read back. getReview takes its text from the block's HTML through getStrippedHtmlBlock.
 * getFormattedDate turns the stored yyyy-MM-dd date into a dd/MM/yyyy suffix.
 */
package com.ixdatix.culturebd.models;

import android.text.format.DateFormat;

import com.ixdatix.culturebd.components.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CbdReview extends Model {
    public Block block;
    public String rate_history;
    public String rate_drawer;
    public String author_pseudo;
    public String author_avatar;
    public String date;
    public String rate;

    //------------------------------------------------------------------------------
    //CONSTRUCTOR
    //------------------------------------------------------------------------------
    public CbdReview(JSONObject data) {
        // Loading is all-or-nothing on the two top-level objects, so a review built from JSON
        // lacking "critique" or "bloc" keeps every field null.
        loadFromJsonObject(data);
    }

    public CbdReview() {
        super();
    }

    //------------------------------------------------------------------------------
    //PARSE METHOD
    //------------------------------------------------------------------------------
    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            JSONObject info = new JSONObject();

            // Each key here matches the one read in loadFromJsonObject, e.g. rate goes to and
            // comes from BDE_CIN_NOT_GEN.
            info.put("BDE_CIN_NOT_GEN", Utils.notNullString(this.rate));
            info.put("BDE_CIN_NOT_SCN", Utils.notNullString(this.rate_history));
            info.put("BDE_CIN_NOT_DES", Utils.notNullString(this.rate_drawer));
            info.put("BDE_CIN_DAT_MIS_LNG", Utils.notNullString(this.date));

            JSONObject auth = new JSONObject();
            auth.put("pseudo", Utils.notNullString(this.author_pseudo));
            auth.put("avatar", Utils.notNullString(this.author_avatar));

            info.put("membre", auth);
            obj.put("critique", info);

            // Precondition: block is non-null, which holds after loadFromJsonObject found both
            // "critique" and "bloc".
            obj.put("bloc", this.block.toJsonObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void loadFromJsonObject(JSONObject data) {
        JSONObject info = Utils.getNullableJsonObject(data, "critique");
        JSONObject bloc = Utils.getNullableJsonObject(data, "bloc");

        // When either object is missing nothing is assigned, so fields keep whatever values they
        // held before.
        if (info != null && bloc != null) {

            this.block = new Block(bloc);

            this.rate = Utils.notNullJsonString(info, "BDE_CIN_NOT_GEN", "");
            this.rate_history = Utils.notNullJsonString(info, "BDE_CIN_NOT_SCN", "");
            this.rate_drawer = Utils.notNullJsonString(info, "BDE_CIN_NOT_DES", "");
            this.date = Utils.notNullJsonString(info, "BDE_CIN_DAT_MIS_LNG", "");

            // The author is optional; without "membre" the pseudo and avatar keep their previous
            // values, null on a new instance.
            JSONObject auth = Utils.getNullableJsonObject(info, "membre");
            if (auth != null) {
                this.author_pseudo = Utils.notNullJsonString(auth, "pseudo", "");
                this.author_avatar = Utils.notNullJsonString(auth, "avatar", "");
            }

        }
    }

    public String getReview() {
        String review = "";
        // Gives "" when there is no block or no HTML; block.detail itself is dereferenced, so it
        // must be set whenever block is.
        if (this.block != null && this.block.detail.html != null) {
            review = getStrippedHtmlBlock(this.block.detail.html);
        }

        return review;
    }

    public String getFormattedDate() {
        // The ", le " prefix is always returned, so a date that fails to parse yields just ", le
        // ".
        String formattedDate = ", le ";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date;
        try {
            // Example: "2015-03-07" parses and gives ", le 07/03/2015". DateFormat.parse(String)
            // reads from the start of the text and may leave trailing characters unread.
            date = formatter.parse(this.date);
            formattedDate += DateFormat.format("dd/MM/yyyy", date);
        } catch (ParseException e) {
        }

        return formattedDate;
    }

}
