/*
 * Holds one oeuvre with its serie, authors, editions, genres and themes. It fills them from a
 * DB_Oeuvre row or from a JSON object whose keys use the BDE_OEU_ prefix. Only the JSON path fills
 * editions, genres and themes, and both paths stamp this id onto every author. full_save writes
 * the oeuvre row and then cascades to the serie and the authors.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.MT.MTJson;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.db.DB_Mt_Serie;
import com.ixdatix.culturebd.models.db.DB_Oeuvre;
import com.ixdatix.culturebd.models.db.DB_Oeuvre_Author;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Oeuvre extends Model {
    public String id;
    public String name;
    public String tome;
    public String oneshoot;
    public Serie serie;
    public ArrayList<Book> editions;
    public ArrayList<OeuvreAuthor> oeuvreAuthors;
    public String genres;
    public String themes;
    /**
     * Parsed from the JSON "type" string, or 0 when that string is not an integer.
     */
    public int type;

    public Oeuvre() {}

    public Oeuvre(JSONObject object) {
        this.loadFromJsonObject(object);
    }

    public Oeuvre(DB_Oeuvre dbBook) {
        this.loadFromDB(dbBook);
    }

    /**
     * serie is dereferenced without a check and must be set. Authors and editions are not written.
     * type is written as a string so loadFromJsonObject can parse it back.
     */
    public JSONObject toJsonObject()
    {
        JSONObject object = new JSONObject();
        try {
            object.put("BDE_OEU_ID", Utils.notNullString(this.id));
            object.put("BDE_OEU_NOM", Utils.notNullString(this.name));
            object.put("BDE_OEU_TOM_SER", Utils.notNullString(this.tome));
            object.put("BDE_OEU_IND_OSH", Utils.notNullString(this.oneshoot));
            object.put("serie", this.serie.toJsonObject());
            object.put("genres", Utils.notNullString(this.genres));
            object.put("themes", Utils.notNullString(this.themes));
            object.put("type", "" + this.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * If the row has no serie, this.serie keeps whatever value it already had.
     */
    public void loadFromDB(DB_Oeuvre dbOeuvre) {
        this.id = "" + dbOeuvre.getId();
        this.name = dbOeuvre.name;
        this.tome = dbOeuvre.tome;
        this.oneshoot = dbOeuvre.oneshoot;
        this.type = dbOeuvre.type;

        // Reset to empty because the row path has no editions to load.
        editions = new ArrayList<>();
        DB_Mt_Serie dbSerie = dbOeuvre.getSerie();
        if (dbSerie != null)
            this.serie = new Serie(dbSerie);

        oeuvreAuthors = new ArrayList<>();
        List<DB_Oeuvre_Author> dbOeuvreAuthors = dbOeuvre.getOeuvreAuthor();
        // Each author gets this oeuvre's id as oeuvre_id, so the link holds when the authors are
        // saved.
        for (int i = 0; i < dbOeuvreAuthors.size() ; i++) {
            OeuvreAuthor oeuvreAuthor = new OeuvreAuthor();
            oeuvreAuthor.loadFromDB(dbOeuvreAuthors.get(i));
            oeuvreAuthor.oeuvre_id = this.id;
            oeuvreAuthors.add(oeuvreAuthor);
        }
    }

    public void loadFromJsonObject(JSONObject object) {
        this.id = Utils.notNullJsonString(object, "BDE_OEU_ID", "");
        this.name = Utils.notNullJsonString(object, "BDE_OEU_NOM", "");
        this.tome = Utils.notNullJsonString(object, "BDE_OEU_TOM_SER", "");
        this.oneshoot = Utils.notNullJsonString(object, "BDE_OEU_IND_OSH", "");

        String type = Utils.notNullJsonString(object, "type");
        int value = 0;
        try {
            // "1" gives 1, while "abc" or a missing value gives 0 after the logged
            // NumberFormatException.
            value = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        this.type = value;

        JSONObject serieFromJson = Utils.getNullableJsonObject(object, "serie");
        if (serieFromJson != null)
            this.serie = new Serie(serieFromJson);

        oeuvreAuthors = new ArrayList<>();
        JSONArray authors = Utils.getNotNullJsonArray(object, "authors");
        for (int i = 0 ; i < authors.length() ; i++) {
            try {
                JSONObject obj = authors.getJSONObject(i);
                OeuvreAuthor oeuvreAuthor = new OeuvreAuthor(obj);
                oeuvreAuthor.oeuvre_id = this.id;
                oeuvreAuthors.add(oeuvreAuthor);
            } catch (JSONException e) {}
        }

        this.genres = getLiblStringFromArray(object, "genres");
        this.themes = getLiblStringFromArray(object, "themes");

        JSONArray editionsFromJson = Utils.getNotNullJsonArray(object, "editions");
        this.editions = new ArrayList<>();
        // Each edition is read through MTJson, then the publisher name and release date are set
        // from its BDE_LIE_LIBL and BDE_ALB_DAT_PRT values, defaulting to "" and replacing what
        // the Book constructor set. A failing element is logged and skipped.
        for (int i = 0 ; i < editionsFromJson.length() ; i++) {
            try {
                MTJson bookFromMTJson = new MTJson(editionsFromJson.getJSONObject(i));
                Book book = new Book(bookFromMTJson.toObj());
                book.publisher = new Lieu();
                book.publisher.name = bookFromMTJson.get("BDE_LIE_LIBL", "");
                book.release_date = bookFromMTJson.get("BDE_ALB_DAT_PRT", "");
                editions.add(book);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the libl field of each array element with ", ", so [{libl:A},{libl:B}] gives "A, B". A
     * missing key gives "". A bad element stops the loop, and the text joined so far is returned.
     */
    public String getLiblStringFromArray(JSONObject object, String key) {
        String string = "";
        try {
            JSONArray a = object.getJSONArray(key);
            for (int i = 0 ; i < a.length() ; i++) {
                String val = a.getJSONObject(i).getString("libl");
                String sep = string.length() == 0 ?  "" : ", ";
                string +=  sep + val;
            }
        } catch (JSONException e) {}
        return string;
    }
    /**
     * Saves this row first, then the serie if present and each author. Editions are not saved.
     */
    public void full_save() {
        DB_Oeuvre dOeuvre = new DB_Oeuvre(this);
        dOeuvre.save();

        if (this.serie != null) this.serie.full_save();

        if (this.oeuvreAuthors != null) {
            for (OeuvreAuthor oeuvreAuthor : this.oeuvreAuthors) oeuvreAuthor.full_save();
        }
    }
}
