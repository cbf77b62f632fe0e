/*
 * Keeps an in-memory queue of start messages ordered by start time, and saves it as a JSON array
 * in the private preferences file 'uks' after every change. loadLocalMsg restores the saved queue
 * through appendToDisplayMSG, which drops expired or already-queued messages, re-sorts and saves.
 * popMsg then hands out the earliest message and saves the rest. A separate string timestamp, '0'
 * when never set, is stored in the same file.
 */
package com.ixdatix.culturebd.components;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdatix.culturebd.models.StartMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StartMsgManager {

    private static String PREF_NAME = "uks";
    private static String PREF_STARTMSG_TIMESTAMP = "smsg_lastts";
    private static String PREF_STARTMSG_WAITING_MSG = "smsg_waitmsg";
    private static StartMsgManager _sharedInstance;
    private List<StartMsg> msgToDisplay = new ArrayList<>();

    public static StartMsgManager sharedInstance() {

        if (_sharedInstance == null) {

            _sharedInstance = new StartMsgManager();

        }

        return _sharedInstance;
    }

    public String getLastTimestamp(Context ctx)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_STARTMSG_TIMESTAMP,"0");
    }
    public void setLastTimestamp(Context ctx, String value)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PREF_STARTMSG_TIMESTAMP, value).apply();
    }

    public void saveMsgToDisplay(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        JSONArray msgToDisplay_jsonArray = StartMsg.toJsonArray(msgToDisplay);
        // A null result from StartMsg.toJsonArray is saved as an empty array, so loadLocalMsg
        // reads an empty queue instead of failing.
        String strToSave = msgToDisplay_jsonArray != null ? msgToDisplay_jsonArray.toString() : "[]";
        sharedPreferences.edit().putString(PREF_STARTMSG_WAITING_MSG, strToSave).apply();
    }

    public void loadLocalMsg(Context ctx) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String previous_msg_jsonStr = sharedPreferences.getString(PREF_STARTMSG_WAITING_MSG, "[]");

        try {
            // A parse failure is only printed and leaves the in-memory queue unchanged. Reloading
            // also drops saved messages that have expired since.
            appendToDisplayMSG(ctx, StartMsg.parse(new JSONArray(previous_msg_jsonStr)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void appendToDisplayMSG(Context ctx, ArrayList<StartMsg> _msgToDisplay) {

        // Null or empty input changes nothing and skips the save.
        if(_msgToDisplay != null && _msgToDisplay.size() > 0) {

            long currentTS = new Date().getTime();

            for (StartMsg msg : _msgToDisplay) {
                // Keeps a message only if its end_ts is later than the current time in
                // milliseconds and no equal message is queued; with now at 1000, end_ts 900 is
                // dropped. Messages already queued are not re-checked.
                if (currentTS < msg.end_ts && !this.msgToDisplay.contains(msg)) {
                    this.msgToDisplay.add(msg);
                }
            }

            //Sort by start_ts
            Collections.sort(this.msgToDisplay, new Comparator<StartMsg>() {
                // Collections.sort is stable, so messages with equal start_ts keep their insertion
                // order.
                @Override
                public int compare(StartMsg t1, StartMsg t2) {
                    if(t1.start_ts > t2.start_ts)
                        return 1;
                    else if(t1.start_ts < t2.start_ts)
                        return -1;
                    else
                        return 0;
                }
            });

            saveMsgToDisplay(ctx);
        }
    }

    public StartMsg popMsg(Context ctx) {

        StartMsg res = null;

        if(msgToDisplay.size() > 0) {
            res = msgToDisplay.get(0);
            // The field becomes a view of the remaining items and is saved at once, so a popped
            // message does not return after a reload.
            msgToDisplay = msgToDisplay.subList(1, msgToDisplay.size());
            saveMsgToDisplay(ctx);
        }

        return res;
    }
}
