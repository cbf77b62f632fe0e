/*
 * Holds a collection record that can come from JSON with BDE_COL_* keys or from a DB_Collection
 * row. toJsonObject writes the same keys that loadFromJsonObject reads, so a round trip through
 * JSON keeps every field. full_save goes the other way: it builds a DB_Collection from this model
 * and saves it. The id and lieu_id fields are kept as strings, so loadFromDB turns the row's
 * values into text.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class Collection extends Model {
    public String end_date;
    public String start_date;
    public String url;
    public String facebook;
    public String name;
    public String lieu_id;

//------------------------------------------------------------------------------
    //CONSTRUCTOR
    //------------------------------------------------------------------------------
    public Collection(JSONObject data) {
        // id is not declared here; it is the inherited field assigned in loadFromJsonObject.
        loadFromJsonObject(data);
    }

    public Collection() {
        super();
    }

    public Collection(DB_Collection collec) {
        loadFromDB(collec);
    }

    //------------------------------------------------------------------------------
    //PARSE METHOD
    //------------------------------------------------------------------------------

    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            // Every field goes through Utils.notNullString before being put, under the same key
            // that loadFromJsonObject reads.
            obj.put("BDE_COL_ID", Utils.notNullString(this.id));
            obj.put("BDE_COL_NOM", Utils.notNullString(this.name));
            obj.put("BDE_COL_DAT_CRE", Utils.notNullString(this.start_date));
            obj.put("BDE_COL_DAT_FRM", Utils.notNullString(this.end_date));
            obj.put("BDE_COL_URL_SITE", Utils.notNullString(this.url));
            obj.put("BDE_COL_URL_FBK", Utils.notNullString(this.facebook));
            obj.put("BDE_COL_LIE_ID", Utils.notNullString(this.lieu_id));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void loadFromDB(DB_Collection collec) {
        // String concatenation turns the row id into text, e.g. 42 becomes "42".
        this.id = collec.getId() + "";
        this.name = collec.name;
        this.start_date = collec.start_date;
        this.end_date = collec.end_date;
        this.url = collec.url;
        this.facebook = collec.facebook;
        // Same conversion for the place reference, which the row holds as a non-string value.
        this.lieu_id = collec.lieu_id + "";
    }

    @Override
    public void loadFromJsonObject(JSONObject data) {

        // "" is passed as the default for every key, so a missing key yields "" rather than
        // keeping an earlier value.
        id = Utils.notNullJsonString(data, "BDE_COL_ID", "");
        name = Utils.notNullJsonString(data, "BDE_COL_NOM", "");
        start_date = Utils.notNullJsonString(data, "BDE_COL_DAT_CRE", "");
        end_date = Utils.notNullJsonString(data, "BDE_COL_DAT_FRM", "");
        url = Utils.notNullJsonString(data, "BDE_COL_URL_SITE", "");
        facebook = Utils.notNullJsonString(data, "BDE_COL_URL_FBK", "");
        lieu_id = Utils.notNullJsonString(data, "BDE_COL_LIE_ID", "");

    }

    public void full_save() {
        // Persistence happens only through DB_Collection, built from the current field values at
        // the moment of the call.
        DB_Collection collection = new DB_Collection(this);
        collection.save();
    }

}
