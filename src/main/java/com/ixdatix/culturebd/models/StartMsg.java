/*
 * Represents a startup message parsed from JSON, with its start and end times also turned into
 * epoch milliseconds for time checks. toJsonObject writes the same keys that loadFromJsonObject
 * reads, but not the timestamps, which are rebuilt on each parse. The static helpers convert lists
 * both ways, and two messages are equal when their ids match.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.MT.MTJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartMsg extends Model{
    public String id;
    public String start_time;
    public String end_time;
    public String txt;
    public String link;
    public String img_width;
    public String img_heigh;
    public String img;

    /**
     * Epoch milliseconds. They stay 0 when the matching time text is missing or cannot be parsed.
     */
    public long start_ts=0;
    public long end_ts=0;

    public StartMsg() {
    }

    public StartMsg(JSONObject jsonObject) {
        loadFromJsonObject(jsonObject);
    }

    @Override
    public void loadFromJsonObject(JSONObject jsonObject) {
        MTJson mtJson = new MTJson(jsonObject);
        id = mtJson.get("id", "");
        start_time = mtJson.get("start_time", "");
        end_time = mtJson.get("end_time", "");
        txt = mtJson.get("msg_txt", "");
        img = mtJson.get("img", "");
        img_width = mtJson.get("msg_img_width", "");
        img_heigh = mtJson.get("msg_img_heigh", "");
        link = mtJson.get("action_url", "");

        // Times are read as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. The French
        // locale does not change how these numeric fields are parsed.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        try {
            // An empty or badly formed time throws ParseException, which is logged, and start_ts
            // keeps its value. The end time is then still parsed on its own.
            Date dttm = dtFormat.parse(start_time);
            if (dttm != null)
                start_ts = dttm.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            Date dttm = dtFormat.parse(end_time);
            if (dttm != null)
                end_ts = dttm.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("start_time", start_time);
            jsonObject.put("end_time", end_time);
            jsonObject.put("msg_txt", txt);
            jsonObject.put("img", img);
            jsonObject.put("msg_img_width", img_width);
            jsonObject.put("msg_img_heigh", img_heigh);
            jsonObject.put("action_url", link);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only if put throws. toJsonArray drops such messages.
        return null;
    }

    /**
     * Messages whose JSON conversion returned null are left out, so the array can be shorter than
     * the list.
     */
    public static JSONArray toJsonArray(List<StartMsg> msgs) {
        JSONArray jsonArray=new JSONArray();
        for(StartMsg msg: msgs){
           JSONObject jsonObject=msg.toJsonObject();
           if(jsonObject!=null) jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * jarray must not be null, because its length is read at once. Elements that are not objects
     * are logged and skipped.
     */
    public static ArrayList<StartMsg> parse(JSONArray jarray){
        ArrayList<StartMsg> msgs=new ArrayList<>();
        for(int i=0; i<jarray.length(); i++){
            try {
                JSONObject jsonObject = jarray.getJSONObject(i);
                StartMsg msg = new StartMsg(jsonObject);
                msgs.add(msg);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return msgs;
    }

    /**
     * Equality uses id only, so two messages with the same id but different text are treated as
     * the same entry in lists and sets. hashCode also hashes id only, which keeps the two methods
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StartMsg msg = (StartMsg) o;
        return id.equals(msg.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
