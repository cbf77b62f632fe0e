/*
 * Base for the JSON-backed models: subclasses override loadFromJsonObject and toJsonObject, and
 * loadFromString and toString route text through them. It also offers helpers that parse and
 * format string fields (ids, numbers, dates, prices, yes/no flags and markers in HTML blocks).
 * getDB gives subclasses the Sugar ORM database for raw SQL.
 */
package com.ixdatix.culturebd.models;

import android.database.sqlite.SQLiteDatabase;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.MainActivity;
import com.ixdatix.culturebd.components.DateHelper;
import com.ixdatix.culturebd.components.Utils;
import com.orm.SugarContext;
import com.orm.SugarDb;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class Model {

    public String id;

    public Model() {
    }

    public Model(JSONObject obj) {
        loadFromJsonObject(obj);
    }

    public JSONObject toJsonObject() {
        return null;
    }

    public void loadFromJsonObject(JSONObject obj) {

    }

    public String toString() {
        JSONObject json = toJsonObject();
        return json.toString();
    }

    public void loadFromString(String content) {

        try {
            // The call dispatches to the runtime class, so a subclass's loadFromJsonObject fills
            // its own fields; malformed text is only logged.
            JSONObject jsonObject = new JSONObject(content);
            loadFromJsonObject(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        // A null id gives -1; text that is not an integer throws NumberFormatException.
        return id != null ? Integer.parseInt(id) : -1;
    }

    public Long getLongId() {
        return id != null ? Long.parseLong(id) : -1;
    }

    public int getInt(String val) {
        return getInt(val, 0);
    }

    public int getInt(String val, int defaultValue) {
        // Null or empty text gives the default; any other non-numeric text throws
        // NumberFormatException.
        return !Utils.isNullOrEmpty(val) ? Integer.parseInt(val) : defaultValue;
    }

    public float getFloat(String val) {
        return getFloat(val, 0);
    }

    public float getFloat(String val, int defaultValue) {
        return !Utils.isNullOrEmpty(val) ? Float.parseFloat(val) : defaultValue;
    }

    public String formatDate(String date, String base_format) {
        DateHelper dh = new DateHelper();
        // DateHelper converts the date text from base_format into the dd/MM/yyyy pattern.
        return dh.getFormattedDate(date, base_format, "dd/MM/yyyy");
    }

    /**
     * Null or empty gives "". Zero, as "0" or "0.00", gives the free label, or "" when there is no
     * main context.
     * Otherwise the dot becomes a comma and the euro sign is added: "12.5" gives "12,5 €".
     */
    public String formatPrice(String ot_price) {
        if(Utils.isNullOrEmpty(ot_price)) {
            return "";
        }
        String price = ot_price.replace(".", ",");
        // The -1 start keeps unparsable text from counting as free: "abc" stays -1 and comes back
        // as "abc €".
        float fprice = -1;

        try {
            fprice = Float.parseFloat(ot_price);
        } catch (NumberFormatException x) {
        }

        if (fprice == 0) {
            if (MainActivity.mainContext != null)
                return MainActivity.mainContext.getString(R.string.free);
            else
                return "";
        } else
            return price + " €";
    }

    /**
     * Case-insensitive: "TRUE", "1", "yes", "Oui" and "o" give true; null and anything else give
     * false.
     */
    public boolean isTrue(String val) {
        return val != null && (val.compareToIgnoreCase("true") == 0 || val.compareToIgnoreCase("1") == 0 || val.compareToIgnoreCase("yes") == 0
                || val.compareToIgnoreCase("oui") == 0 || val.compareToIgnoreCase("o") == 0);
    }

    public String getStrippedHtmlBlock(String text) {
        // Removes opening markers such as [{RED_ALB-12}] here and closing ones such as
        // [{/RED_ALB-12}] on the next line, keeping the text between them. So
        // "[{RED_ALB-12}]X[{/RED_ALB-12}]" gives "X", and codes outside the listed set stay in
        // place.
        String _text = text.replaceAll("\\[\\{(RED_(ACT|AEX|ALB|ANE|CIN|CIT|COM|CPU|CRP|DEI|DES|ENT|EVE|HAB|JEU|LIB|LIE|LIK|MBR|OEU|PFN|POS|PRA|PRD|PRI|PRS|QQI|QRI|QSI|QUI|SER))-([0-9]+)\\}\\]", "");
        _text = _text.replaceAll("\\[\\{\\/(RED_(ACT|AEX|ALB|ANE|CIN|CIT|COM|CPU|CRP|DEI|DES|ENT|EVE|HAB|JEU|LIB|LIE|LIK|MBR|OEU|PFN|POS|PRA|PRD|PRI|PRS|QQI|QRI|QSI|QUI|SER))-([0-9]+)\\}\\]", "");

        return _text;
    }

    /**
     * Reads the database handle out of SugarContext by reflection on its declared field sugarDb.
     * If that field is absent or cannot be read, the error is logged and null is returned.
     */
    protected static SQLiteDatabase getDB() {

        Field field = null;
        try {
            field = SugarContext.getSugarContext().getClass().getDeclaredField("sugarDb");
            field.setAccessible(true);
            SugarDb sdb = (SugarDb) field.get(SugarContext.getSugarContext());
            return sdb.getDB();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

}
