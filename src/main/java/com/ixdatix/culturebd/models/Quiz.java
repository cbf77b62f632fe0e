/*
 * Turns quiz JSON into Quiz objects. loadFromJsonObject tells a short listing entry, which has a
 * "dsc" key, from a full detail entry, and sets complete to match. For a full entry it also reads
 * difficulty, audience, play flags, surrounding items, questions and result texts. The two static
 * parsers turn a JSON array into a list, typed as Quiz or as Jeu.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.MT.MTJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quiz extends Jeu{
    public int duration;
    public String public_label;
    public int difficulty_value;
    public String difficulty_label;

    public String result_duration;
    public String result_1;
    public String result_2;
    public String result_3;
    public String result_img;
    public String result_score;

    public Quiz() {
    }

    public Quiz(JSONObject jsonObject) {
        loadFromJsonObject(jsonObject);
    }

    @Override
    public void loadFromJsonObject(JSONObject jsonObject) {
        MTJson mtJson = new MTJson(jsonObject);
        id = mtJson.get("id", "");
        url = mtJson.get("link", "");
        img = mtJson.get("img", "");
        title = mtJson.get("title", "");
        // short format ("dsc") only carries the summary, the full format carries all details
        if (jsonObject.has("dsc")) {
            desc = mtJson.get("dsc", "");
            complete = false;
        } else {
            desc = mtJson.get("desc", "");

            // The full format reads nested objects through MTJson. Each read gives a default value
            // ("", 0 or false) when its key is missing.
            MTJson discover = mtJson.getJSONObject("discover");
            discover_link = discover.get("link", "");
            discover_libl = discover.get("libl", "");

            MTJson difficulty_obj = mtJson.getJSONObject("difficulty");
            difficulty_label = difficulty_obj.get("jeu_qdf_libl", "");
            difficulty_value = difficulty_obj.get("jeu_qdf_pct", 0);

            public_label = mtJson.getJSONObject("public").get("BDE_PBL_LIBL", "");

            duration = mtJson.get("duration", 0);
            canPlay = mtJson.get("canPlay", false);
            hadPlayed = mtJson.get("hadPlayed", false);

            arounds = Around.parseData(mtJson.getJsonArray("around"));

            // Questions are parsed from the whole "question" object, unwrapped back into a plain
            // JSONObject.
            questions = CompetitionQuestionResponse.parseData(mtJson.getJSONObject("question").toObj());

            MTJson result_obj = mtJson.getJSONObject("result");
            result_duration = result_obj.get("duration", "");
            MTJson score_obj = result_obj.getJSONObject("score");
            // Score keys "0" to "4" map in order to result_1, result_2, result_3, result_img and
            // result_score.
            result_1 = score_obj.get("0", "");
            result_2 = score_obj.get("1", "");
            result_3 = score_obj.get("2", "");
            result_img = score_obj.get("3", "");
            result_score = score_obj.get("4", "");

            complete = true;
        }
    }

    /**
     * An element that is not a JSON object is logged and skipped, so the list can be shorter than
     * the array. A null array gives an empty list.
     */
    public static ArrayList<Quiz> parseData(JSONArray arr) {
        ArrayList<Quiz> elms = new ArrayList<Quiz>();

        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    Quiz elem = new Quiz();
                    elem.loadFromJsonObject(jsonObject);
                    elms.add(elem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return elms;
    }

    /**
     * Same loop as parseData, but the list is typed as Jeu so it can be mixed with other game
     * kinds.
     */
    public static ArrayList<Jeu> parseJeux(JSONArray jeux_involved) {
        ArrayList<Jeu> elms = new ArrayList<Jeu>();

        if (jeux_involved != null) {
            for (int i = 0; i < jeux_involved.length(); i++) {
                try {
                    JSONObject jsonObject = jeux_involved.getJSONObject(i);
                    Quiz elem = new Quiz();
                    elem.loadFromJsonObject(jsonObject);
                    elms.add(elem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return elms;
    }

    /**
     * "tout public", in any letter case, becomes the two-line "Tout\npublic". Any other label, and
     * null, is returned unchanged.
     */
    public String getPublic(){
        if(public_label!=null) {
             if (public_label.compareToIgnoreCase("tout public") == 0) return "Tout\npublic";
             else return public_label;
         }else return public_label;
    }
}
