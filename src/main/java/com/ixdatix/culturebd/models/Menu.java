/*
 * Holds a navigation menu as a list of MenuItem trees. It reads either a JSON object with an items
 * key or a bare JSON array, and writes the menu back as an object. loadFromString decides which
 * shape it got, and both paths end in loadFromJsonArray, which rebuilds the list.
 */
package com.ixdatix.culturebd.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends Model {

    public ArrayList<MenuItem> items;

    public static final String MENU_KEY_ITEMS = "items";

    public Menu(JSONObject obj) {
        loadFromJsonObject(obj);
    }

    public Menu() {
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject ret = new JSONObject();
        try {
            // A null or empty list yields {} with no items key.
            if (items != null && items.size() > 0) {
                JSONArray ar = new JSONArray();
                for (MenuItem item : items) {
                    ar.put(item.toJsonObject());
                }

                ret.put(MENU_KEY_ITEMS, ar);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void loadFromJsonObject(JSONObject obj) {
        // Reset first, so a missing or non-array items key leaves an empty list rather than stale
        // or null items.
        items = new ArrayList<>();
        if (obj.has(MENU_KEY_ITEMS)) {
            try {
                JSONArray jsonArray = obj.getJSONArray(MENU_KEY_ITEMS);
                loadFromJsonArray(jsonArray);
            } catch (JSONException e) {

            }
        }
    }

    public void loadFromJsonArray(JSONArray jsonArray) {
        items = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry gets its own try, so one non-object entry is dropped while the rest
                // still load.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MenuItem menuItem = new MenuItem();
                    menuItem.loadFromJsonObject(jsonObject);
                    items.add(menuItem);
                } catch (JSONException e) {

                }
            }
        }
    }

    @Override
    public void loadFromString(String content) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(content);
        } catch (JSONException e) {

        }

        // Object text is parsed again by the base method, which dispatches back to this class's
        // loadFromJsonObject. Text like "[{...}]" takes the array path, and text that is neither
        // leaves items as they were.
        if (obj != null) {
            super.loadFromString(content);
        } else {
            try {
                JSONArray ar = new JSONArray(content);
                loadFromJsonArray(ar);
            } catch (JSONException e) {

            }
        }
    }
}
