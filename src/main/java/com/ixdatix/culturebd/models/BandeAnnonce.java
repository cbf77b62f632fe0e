/*
 * Describes a video trailer by video id, media id and image, and derives a playable embed URL from
 * them while loading.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BandeAnnonce extends Model {
    public String       url;
    public String       video_id;
    public String       media_id;
    public String       img;

    public BandeAnnonce(JSONObject obj) {
        super();
        loadFromJsonObject(obj);
    }

    /**
     * The url is not written, since loading these three keys back rebuilds it.
     */
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("video_id", this.video_id);
            obj.put("media_id", this.media_id);
            obj.put("img", this.img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void loadFromJsonObject(JSONObject obj) {
        this.video_id   = Utils.notNullJsonString(obj, "video_id", "");
        this.media_id   = Utils.notNullJsonString(obj, "media_id", "");
        this.img        = Utils.notNullJsonString(obj, "img", "");

       // Media id "1" gives a YouTube embed URL and "2" a Dailymotion one, each ending with the
       // video id. Any other media id or an empty video id leaves url unset, so isValid returns
       // false.
       if(!Utils.isNullOrEmpty(video_id)){
           if(media_id.compareTo("1") == 0){
               url = "http://www.youtube.com/embed/" + video_id;
           } else  if(media_id.compareTo("2") == 0){
               url = "https://www.dailymotion.com/embed/video/" + video_id;
           }
       }
    }

    public boolean isValid(){
        return !Utils.isNullOrEmpty(url);
    }
}
