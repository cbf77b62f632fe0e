/*
 * Turns a JSON array of games into typed game objects and holds the fields shared by every game
 * kind. Quiz and Competition, created by parse, are subtypes of Jeu.
 */
package com.ixdatix.culturebd.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jeu extends Model {
    public String url;
    public String title;
    public String img;
    public String desc;
    public String discover_libl;
    public String discover_link;
    public boolean canPlay;
    public boolean hadPlayed;
    public boolean complete;
    public ArrayList<Around> arounds;
    public ArrayList<CompetitionQuestionResponse> questions;

    public Jeu(JSONObject obj) {
        loadFromJsonObject(obj);
    }

    public Jeu() {

    }

    /**
     * True as soon as one Around has entite 5 or 1; a null list, an empty list or no match gives
     * false.
     */
    public boolean hadValidAround() {
        if (arounds != null) {
            for (Around around : arounds) {
                if (around.entite == 5 || around.entite == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void loadFromJsonObject(JSONObject obj) {

    }

    /**
     * Keeps array order: typJeuId 1 gives a Quiz, 2 a Competition, and any other value is skipped.
     * An entry that is not an object or lacks an int typJeuId is logged and skipped, so the result
     * can be shorter than the array.
     */
    public static ArrayList<Jeu> parse(JSONArray ar) {
        ArrayList<Jeu> list = new ArrayList<>();
        for (int i = 0; i < ar.length(); i++) {
            try {
                JSONObject jsonObject = ar.getJSONObject(i);
                int type = jsonObject.getInt("typJeuId");
                if (type == 1) {
                    list.add(new Quiz(jsonObject));
                } else if (type == 2) {
                    list.add(new Competition(jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
