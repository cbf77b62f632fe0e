/*
 * Represents one menu entry and, recursively, its sub-entries, so a whole tree can be rebuilt from
 * nested JSON and written back in the same shape. As a ParentListItem it hands its children to the
 * expandable list through getChildItemList. getIconString turns the stored icon into a braced
 * string such as {fa-book 18sp}.
 */
package com.ixdatix.culturebd.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.ixdatix.culturebd.components.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem extends Model implements ParentListItem {

    public String id;
    public String url;
    public String label;
    public String icon;
    public String style;
    public ArrayList<MenuItem> items;

    /**
     * Returned by getIconString for any icon that does not start with "fa ".
     */
    private static final String DEFAULT_ICON = "{fa-book 18sp}";

    public static final String MENU_KEY_ID = "id";
    public static final String MENU_KEY_URL = "url";
    public static final String MENU_KEY_LABEL = "label";
    public static final String MENU_KEY_ICON = "icon";
    /**
     * The style field travels under the JSON key "class".
     */
    public static final String MENU_KEY_STYLE = "class";
    public static final String MENU_KEY_ITEMS = "items";

    public MenuItem(JSONObject obj) {
        loadFromJsonObject(obj);
    }

    public MenuItem() {
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject ret = new JSONObject();
        try {

            ret.put(MENU_KEY_ID, Utils.notNullString(id));
            ret.put(MENU_KEY_URL, Utils.notNullString(url));
            ret.put(MENU_KEY_LABEL, Utils.notNullString(label));
            ret.put(MENU_KEY_ICON, Utils.notNullString(icon));
            ret.put(MENU_KEY_STYLE, Utils.notNullString(style));

            // Children are nested only when present, so a leaf produces no items key.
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

        id = Utils.notNullJsonString(obj, MENU_KEY_ID, "");
        url = Utils.notNullJsonString(obj, MENU_KEY_URL, "");
        label = Utils.notNullJsonString(obj, MENU_KEY_LABEL, "");
        icon = Utils.notNullJsonString(obj, MENU_KEY_ICON, "");
        style = Utils.notNullJsonString(obj, MENU_KEY_STYLE, "");

        // Without an items key, items stays null and hasItems is false. A non-object entry throws
        // out of the loop, so only the children read before it are kept.
        if(obj.has(MENU_KEY_ITEMS)) {
            try {
                JSONArray arItems = obj.getJSONArray(MENU_KEY_ITEMS);
                items = new ArrayList<>();
                for (int i = 0; i < arItems.length(); i++) {

                    JSONObject jsonObject = arItems.getJSONObject(i);
                    MenuItem menuItem = new MenuItem();
                    menuItem.loadFromJsonObject(jsonObject);
                    items.add(menuItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getIconString() {
        return getIconString(18);
    }

    /**
     * Drops the leading "fa " and appends the size in sp: icon "fa fa-star" with size 18 gives
     * "{fa-star 18sp}", and size -1 gives "{fa-star }". An empty icon, the load default, gives
     * DEFAULT_ICON.
     */
    public String getIconString(int textSize) {
        if(icon.startsWith("fa ")) {
            return "{" + icon.substring(3) + " " + (textSize > -1 ? textSize + "sp" : "") + "}";
        } else
            return DEFAULT_ICON;
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    @Override
    public List<?> getChildItemList() {
        // May be null for a leaf, the same case in which hasItems is false.
        return items;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
