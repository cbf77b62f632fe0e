/*
 * Holds one entry read from a JSON object, and parseData turns a JSON array into a list of such
 * entries.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.MT.MTJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Around extends Model {

    public String   url;
    public String   img;
    public String   title;
    public int      entite;
    public String   desc;

    public Around(JSONObject obj) {
        super();
        loadFromJsonObject(obj);
    }

    public Around() {
        super();
    }

    /**
     * Each key is read through MTJson with the second argument as fallback: empty text for strings
     * and -1 for ent.
     */
    public void loadFromJsonObject(JSONObject obj) {

        MTJson json = new MTJson(obj);

        this.id     = json.get("id", "");
        this.url    = json.get("href", "");
        this.img    = json.get("img_src", "");
        this.title  = json.get("tit", "");
        this.entite = json.get("ent", -1).intValue();
        this.desc   = json.get("dsc", "");
    }

    public static ArrayList<Around> parseData(JSONArray ar){
        ArrayList<Around> arounds = new ArrayList<>();
        if(ar != null){
            // An element that cannot be read as an object is logged and skipped, so the list can
            // be shorter than the array; a null array yields an empty list.
            for (int i=0; i<ar.length(); i++){
                try {
                    Around a = new Around();
                    a.loadFromJsonObject(ar.getJSONObject(i));
                    arounds.add(a);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return  arounds;
    }

    public String getDesc(){
        // Null, trimmed-blank text and the literal word null in any case, such as " NULL ", all
        // give an empty string.
        if(desc == null || desc.trim().length() <= 0 || desc.trim().compareToIgnoreCase("null") == 0){
            return "";
        }

        return desc;
    }
}
