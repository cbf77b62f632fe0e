/*
 * Holds an id and label pair read from and written to JSON. The key names are per-instance fields,
 * so a caller can change KEY_ID or KEY_LABEL before converting.
 */
package com.ixdatix.culturebd.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleItem {
    public String id;
    public String label;

    public String KEY_ID="id";
    public String KEY_LABEL="name";

    public JSONObject toJsonObject() {
        try {
            JSONObject object = new JSONObject();
            object.put(KEY_ID,id);
            object.put(KEY_LABEL, label);
            return object;
        } catch (JSONException e) { }
        // Returned only when put throws. The error itself is swallowed.
        return null;
    }

    public void loadFromJsonObject(JSONObject jsonObject) {
        try {
            // If the id key is missing, the label is not read either, and both keep their earlier
            // values. If only the label is missing, the id is still updated.
            id = jsonObject.getString(KEY_ID);
            label = jsonObject.getString(KEY_LABEL);
        } catch (JSONException e) { }
    }
}
