/*
 * Turns search-field results into Suggest objects and builds an in-app path for each one.
 * parseData reads three arrays from the response, keyed book, serie and author, and
 * loadFromJsonObject fills each entry's id, text and type. getUrl then picks a path prefix from
 * type, and createPath appends a slug of text and the id.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Représente un résultat du champ de recherche
 */
public class Suggest extends Model {
    public String text;
    public String id;
    public String type;


    private static final String TYPE_BOOK   = "book";
    private static final String TYPE_SERIE  = "serie";
    private static final String TYPE_AUTHOR = "author";

    /**
     * Results come out in book, serie, author order. An array entry that is not a JSON object is
     * logged and skipped, so the list can be shorter than the input.
     */
    public static ArrayList<Suggest> parseData(JSONObject data) {
        ArrayList<Suggest> suggests = new ArrayList<>();

        // converti les résultats en models Suggest
        JSONArray data_book = Utils.getNotNullJsonArray(data, "book");
        for(int i=0; i<data_book.length(); i++) {
            try {
                JSONObject b = data_book.getJSONObject(i);
                Suggest s = new Suggest();
                // The type comes from the entry's own "type" field, not from the array it was
                // found in.
                s.loadFromJsonObject(b);
                suggests.add(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // serie
        JSONArray data_serie = Utils.getNotNullJsonArray(data, "serie");
        for(int i=0; i<data_serie.length(); i++) {
            try {
                JSONObject b = data_serie.getJSONObject(i);
                Suggest s = new Suggest();
                s.loadFromJsonObject(b);
                suggests.add(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // author
        JSONArray data_author = Utils.getNotNullJsonArray(data, "author");
        for(int i=0; i<data_author.length(); i++) {
            try {
                JSONObject b = data_author.getJSONObject(i);
                Suggest s = new Suggest();
                s.loadFromJsonObject(b);
                suggests.add(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return suggests;
    }

    public Suggest (JSONObject jsonData) {
        super();
        this.loadFromJsonObject(jsonData);
    }

    public Suggest() {
        super();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        return json;
    }

    @Override
    public void loadFromJsonObject(JSONObject json) {
        // Missing keys become empty strings, so getUrl never compares against null.
        id   = Utils.notNullJsonString(json, "id", "");
        text = Utils.notNullJsonString(json, "text", "");
        type = Utils.notNullJsonString(json, "type", "");
    }

    /**
     * Example: type "serie" with id "42" gives "/serie/" + slug + "/42". A book uses
     * "/album/serie/" instead, and an unknown or empty type gives "".
     */
    public String getUrl() {
        return (type.compareTo(TYPE_BOOK) == 0 ?
                this.createPath("/album/serie/") :
                (type.compareTo(TYPE_SERIE) == 0 ?
                        this.createPath("/serie/") :
                        (type.compareTo(TYPE_AUTHOR) == 0 ?
                                this.createPath("/auteur/") :
                                ""
                        )
                )
        );
    }

    /**
     * The slug comes from text, and the id is appended after it unchanged.
     */
    private String createPath(String infix) {
        String slug = PCRouter.strToCleanUrl(text);
        return infix + slug + "/" + id;
    }

    public int getIconRes() {
        type.compareTo(TYPE_BOOK);
        return R.drawable.ic_launcher_foreground;
    }
}
