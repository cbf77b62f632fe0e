/*
 * Carries a place (id, label, site URL) between three shapes: JSON with BDE_LIE_* keys, a DB_Lieu
 * record, and the fields here. full_save writes the fields back through a new DB_Lieu built from
 * this object.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Lieu;

import org.json.JSONException;
import org.json.JSONObject;

public class Lieu extends Model {

    public String id;

    public String name;
    public String url;

    public Lieu(JSONObject obj) {
        loadFromJsonObject(obj);
    }

    public Lieu() {

    }

    public Lieu(DB_Lieu db_lieu) {
        loadFromDB(db_lieu);
    }

    /**
     * Writes the same three keys that loadFromJsonObject reads, so the output can be loaded back.
     */
    public JSONObject toJsonObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("BDE_LIE_ID", Utils.notNullString(id));
            ret.put("BDE_LIE_LIBL", Utils.notNullString(name));
            ret.put("BDE_LIE_URL_SITE", Utils.notNullString(url));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The numeric record id is kept as text, so 42 becomes "42".
     */
    public void loadFromDB(DB_Lieu db) {
        id = db.getId() + "";
        name = db.name;
        url = db.url;
    }

    @Override
    public void loadFromJsonObject(JSONObject obj) {
        id = Utils.notNullJsonString(obj, "BDE_LIE_ID", "");
        name = Utils.notNullJsonString(obj, "BDE_LIE_LIBL", "");
        url = Utils.notNullJsonString(obj, "BDE_LIE_URL_SITE", "");
    }

    public void full_save(){

        new DB_Lieu(this).save();
    }
}
