/*
 * Builds competition games from JSON through the MTJson wrapper, in one of two shapes. A summary
 * shape is recognised by a "dsc" key and is marked incomplete. A full shape carries the
 * description, teaser, rules, discover link, play state, winner, nested arounds and questions, and
 * is marked complete. parseData and parseJeux run the same loop over a JSONArray and differ only
 * in the element type of the list they return, so a caller can ask for List<Jeu> directly.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.MT.MTJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Competition extends Jeu {
    public String winner;
    public String teaser;
    public String cgu;
    public boolean isOver;

    //------------------------------------------------------------------------------
    //CONSTRUCTOR
    //------------------------------------------------------------------------------
    public Competition(JSONObject data) {
        // Fills the instance from data at once; the no-arg constructor leaves it for a later
        // loadFromJsonObject call.
        loadFromJsonObject(data);
    }

    public Competition() {
        super();
    }

    //------------------------------------------------------------------------------
    //PARSE METHOD
    //------------------------------------------------------------------------------
    @Override
    public void loadFromJsonObject(JSONObject data) {
        MTJson info = new MTJson(data);

        this.id = info.get("id", "");
        this.url =  info.get("link", "");
        this.img = info.get("img", "");
        this.title =  info.get("title", "");
        // Defaults to true, so a competition is treated as over unless the JSON says otherwise.
        this.isOver =  info.get("isOver", true);

        // The "dsc" key selects the summary shape. Fields that only the full shape sets (teaser,
        // cgu, canPlay, winner, arounds, questions) are not touched in that branch.
        if(data.has("dsc")) {
            this.desc =  info.get("dsc", "");
            this.complete = false;
        } else {
            this.desc =  info.get("desc", "");
            this.teaser =  info.get("teaser", "");
            this.cgu =  info.get("cgu", "");

            // The "discover" object is read through MTJson, and its link and libl fields both
            // default to "".
            MTJson discover = info.getJSONObject("discover");
            this.discover_link = discover.get("link", "");
            this.discover_libl = discover.get("libl", "");

            this.canPlay =  info.get("canPlay", false);
            this.hadPlayed =  info.get("hadPlayed", false);

            this.winner =  info.get("winner", "");

            this.arounds =  Around.parseData(info.getJsonArray("around"));
            // The "question" object is unwrapped with toObj() for
            // CompetitionQuestionResponse.parseData, which requires a non-null object.
            this.questions =  CompetitionQuestionResponse.parseData(info.getJSONObject("question").toObj());

            // complete is set only after the nested arounds and questions have been parsed.
            this.complete = true;
        }
    }

    public static ArrayList<Competition> parseData(JSONArray arr) {
        ArrayList<Competition> list = new ArrayList<Competition>();

        // A null array gives an empty list. An element that is not an object raises JSONException,
        // which is printed, and only that element is skipped.
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    Competition currItem = new Competition();
                    currItem.loadFromJsonObject(arr.getJSONObject(i));
                    list.add(currItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Same loop as parseData, but it returns the list typed as Jeu for callers that handle games
     * in general.
     */
    public static ArrayList<Jeu> parseJeux(JSONArray arr) {
        ArrayList<Jeu> list = new ArrayList<Jeu>();

        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    Competition currItem = new Competition();
                    currItem.loadFromJsonObject(arr.getJSONObject(i));
                    list.add(currItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }
}
