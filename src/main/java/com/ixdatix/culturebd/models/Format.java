/*
 * Maps a format between the JSON keys BDE_FAL_ID and BDE_FAL_LIBL and a DB_Format row, and saves
 * it through DB_Format in full_save. toJsonObject and loadFromJsonObject use the same two keys.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Format;

import org.json.JSONException;
import org.json.JSONObject;

public class Format extends Model {
    /**
     * Declaring id here hides the inherited id field, so code that reads id through a Model
     * reference sees a different field from this one.
     */
    public String id;
    public String name;

    //------------------------------------------------------------------------------
    //CONSTRUCTOR
    //------------------------------------------------------------------------------
    public Format(JSONObject cbdObj) {
        loadFromJsonObject(cbdObj);
    }

    public Format() {
        super();
    }

    public Format(DB_Format format) {
        loadFromDB(format);
    }

    //------------------------------------------------------------------------------
    //PARSE JSON METHOD - INTERNE
    //------------------------------------------------------------------------------
    @Override
    public JSONObject toJsonObject() {
        JSONObject res = new JSONObject();
        try {
            res.put("BDE_FAL_ID", Utils.notNullString(this.id));
            res.put("BDE_FAL_LIBL", Utils.notNullString(this.name));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public void loadFromDB(DB_Format format) {
        // String concatenation turns the row id into text, e.g. 7 becomes "7".
        this.id = format.getId() + "";
        this.name = format.name;
    }

    @Override
    public void loadFromJsonObject(JSONObject obj) {

        // A missing key yields "" as the default.
        this.id = Utils.notNullJsonString(obj, "BDE_FAL_ID", "");
        this.name = Utils.notNullJsonString(obj, "BDE_FAL_LIBL", "");
    }

    public void full_save() {
        // A DB_Format is built from the current fields, and saving it is what persists the format.
        DB_Format format = new DB_Format(this);
        format.save();
    }
}
