/*
 * A label attached to a collection or wishlist entry, moved between JSON, the DBTAG table and its
 * DB_Tag record. loadFromJsonObject and loadFromDB fill the same four fields, and toJsonObject
 * writes them back under the same keys. The static queries read labels straight from DBTAG through
 * the database returned by getDB.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Tag;
import com.orm.util.SugarCursor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag extends Model {

    public String id;
    public String biblio_collection_id;
    public String biblio_wishlist_id;
    public String libl;

    public Tag(JSONObject json) {
        super();
        loadFromJsonObject(json);
    }

    public Tag() {
        super();
    }

    public Tag(DB_Tag tag) {
        loadFromDB(tag);
    }


    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id",                      Utils.notNullString(id));
            json.put("libl",                    Utils.notNullString(libl));
            json.put("biblio_collection_id",    Utils.notNullString(biblio_collection_id));
            json.put("biblio_wishlist_id",      Utils.notNullString(biblio_wishlist_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void loadFromDB(DB_Tag tag) {
        // The "" + concatenation turns the stored ids into strings; a null id becomes the text
        // "null".
        this.id                   = "" + tag.getId();
        this.libl                 = tag.libl;
        this.biblio_collection_id = "" + tag.biblio_collection_id;
        this.biblio_wishlist_id   = "" + tag.biblio_wishlist_id;
    }

    @Override
    public void loadFromJsonObject(JSONObject json) {
        this.id                   = Utils.notNullJsonString(json, "id", "");
        this.libl                 = Utils.notNullJsonString(json, "libl", "");
        this.biblio_collection_id = Utils.notNullJsonString(json, "biblio_collection_id", "");
        this.biblio_wishlist_id   = Utils.notNullJsonString(json, "biblio_wishlist_id", "");
    }


    /**
     * Persists through a DB_Tag built from this object.
     */
    public void full_save() {
        DB_Tag db_tag = new DB_Tag(this);
        db_tag.save();
    }

    /**
     * Liste de tous les tags présents en db
     */
    public static ArrayList<String> getTagsList() {
        // DISTINCT makes a label appear once even if several tags share it; null labels are left
        // out of the list.
        ArrayList<String> tags = new ArrayList<String>();

        String sql = "SELECT DISTINCT LIBL FROM DBTAG";

        SugarCursor c = new SugarCursor(getDB().rawQuery(sql, new String[0]));
        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        c.moveToFirst();
        while(!c.isAfterLast()) {
            String libl = c.getString(c.getColumnIndex("LIBL"));
            if (libl != null) {
                tags.add(libl);
            }
            c.moveToNext();
        }
        c.close();
        return tags;
    }

    /**
     * Liste de tous les tags présents en db
     * @param q quoi recherche-t-on ? Optional
     */
    public static SugarCursor getTagsListCursor(String q) {
        // The caller owns the returned cursor and must close it. Example: q "sf" binds "%sf%" to
        // the LIKE placeholder, so any label containing sf matches; a null or empty q lists every
        // label.
        String sql = "SELECT ID, LIBL FROM DBTAG";
        String[]  items = {};
        if (!Utils.isNullOrEmpty(q)) {
            sql += " WHERE LIBL like ? ";
            items = new String[]{"%" + q + "%"};
        }
        // GROUP BY LIBL keeps one row per label, so a label used in several places shows once,
        // sorted alphabetically.
        sql += " GROUP BY LIBL ORDER BY LIBL ASC";

        return new SugarCursor(getDB().rawQuery(sql, items));
    }

    /**
     * Y -a -til des tags dans la db ?
     */
    public static boolean hasTag() {
        // With no filter, the count is the number of distinct labels; the cursor is closed before
        // returning.
        SugarCursor c = getTagsListCursor(null);
        int count     = c.getCount();
        c.close();
        return (count > 0);
    }
}
