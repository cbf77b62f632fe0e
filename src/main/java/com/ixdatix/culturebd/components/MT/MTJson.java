/*
 * Wraps a JSONObject so that reads never throw. A missing key, or a value that cannot be
 * converted, yields an empty array, a wrapped empty object or the caller's default. Nested reads
 * can therefore be chained: for {"a":{"b":3}}, getJSONObject("a").get("b", 0) gives 3 and get("c",
 * "x") gives "x".
 */
package com.ixdatix.culturebd.components.MT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTJson
{
    private JSONObject obj;
    public MTJson(JSONObject obj)
    {
        this.obj = obj;
    }

    public JSONObject toObj()
    {
        return obj;
    }

    public JSONArray getJsonArray(String name)
    {
        try
        {
            return obj.getJSONArray(name);
        }
        catch(JSONException e)
        {
            return new JSONArray();
        }
    }

    public MTJson getJSONObject(String name)
    {
        try
        {
            return new MTJson(obj.getJSONObject(name));
        }
        catch(JSONException e)
        {
            return new MTJson(new JSONObject());
        }
    }

    /**
     * The type to read is picked from the runtime class of defValue. A null default, or an
     * unlisted type such as Float, skips the lookup and returns defValue unchanged.
     */
    public <T> T get(String key, T defValue)
    {
        try
            {
            if(defValue instanceof String)
            {
                return (T)obj.getString(key);
            }

            else if(defValue instanceof Integer)
            {
                return (T)(Integer)obj.getInt(key);
            }

            else if(defValue instanceof Boolean)
            {
                return (T)(Boolean)obj.getBoolean(key);
            }

            else if(defValue instanceof JSONObject)
            {
                return (T)obj.getJSONObject(key);
            }

            else if(defValue instanceof JSONArray)
            {
                return (T)obj.getJSONArray(key);
            }

            else if(defValue instanceof Double)
            {
                return (T)(Double)obj.getDouble(key);
            }

            else if(defValue instanceof Long)
            {
                return (T)(Long)obj.getLong(key);
            }
            else
            {
                return defValue;
            }
        }
        catch(JSONException ex)
        {
            return defValue;
        }
    }
}
