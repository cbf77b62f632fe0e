/*
 * Static helpers that turn missing or malformed input into a caller-supplied or fixed default
 * instead of throwing: JSON lookups, number parsing, Cursor columns and map lookups. The rest are
 * small file helpers (stream copy, recursive delete, overwrite with text), string formatting for
 * tracking, query-string parsing into JSON, and picking a rating drawable by name through
 * reflection. The methods share no state, so call order never matters; setRating is the only one
 * built on another helper here (getResId).
 */
package com.ixdatix.culturebd.components;

import android.database.Cursor;
import android.widget.ImageView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.MyItemActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public static String notNullJsonString(JSONObject json, String name) {
		return notNullJsonString(json, name, "");
	}
	public static String notNullJsonString(JSONArray json, int index) {
		return notNullJsonString(json, index, "");
	}
	/**
	 * A missing or out-of-range index throws JSONException and yields def, and so does a stored
	 * literal string "null".
	 */
	public static String notNullJsonString(JSONArray json, int index, String def) {
		if (json == null) return def;
		try {
			String val = json.getString(index);
			if (val.compareTo("null") == 0)
				return def;
			return val;
		} catch (JSONException e) {
			return def;
		}
	}
	public static String notNullJsonString(JSONObject json, String name, String def) {
		if (json == null) return def;
		try {
			String val = json.getString(name);
			if (val.compareTo("null") == 0)
				return def;
			return val;
		} catch (JSONException e) {
			return def;
		}
	}

	/**
	 * The -1 sentinel means a genuine input of "-1" cannot be told apart from null or unparsable
	 * text.
	 */
	public static long getNotNullLong(String s) {
		if (s == null) return -1;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	public static Double getNotNullDouble(String s) {
		if (s != null) {
			try {
				return Double.parseDouble(s);
			} catch (NumberFormatException e) {
			}
		}
		return (double) -1;
	}
	public static int getNotNullInt(String s) {
		if (s == null) return -1;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	public static Float getNotNullFloat(String s) {
		if (s != null) {
			try {
				return Float.parseFloat(s);
			} catch (NumberFormatException e) {
			}
		}
		return (float) -1;
	}
	public static JSONArray getNotNullJsonArray(JSONObject jo, String name) {
		JSONArray ret = null;
		if (jo != null) {
			try {
				ret = jo.getJSONArray(name);
			} catch (JSONException e) {
				ret = null;
			}
		}

		// A null jo, a missing key or a non-array value all give a fresh empty array, which is
		// detached: adding to it does not change jo.
		if (ret == null)
			ret = new JSONArray();
		return ret;
	}
	public static JSONObject getNotNullJsonObject(JSONObject jo, String name) {
		JSONObject nextJo = null;
		if (jo != null) {
			try {
				nextJo = jo.getJSONObject(name);
			} catch (JSONException e) {
				nextJo = null;
			}
		}
		if (nextJo == null)
			nextJo = new JSONObject();
		return nextJo;
	}
	/**
	 * Unlike getNotNullJsonObject, jo must not be null; a missing key or a non-object value
	 * returns null.
	 */
	public static JSONObject getNullableJsonObject(JSONObject jo, String name) {
		JSONObject nextJo = null;
		try {
			nextJo = jo.getJSONObject(name);
		} catch (JSONException e) {
			nextJo = null;
		}
		return nextJo;
	}

	/**
	 * True for null, whitespace-only text and the literal "null", so "  " gives true.
	 */
	public static boolean isNullOrEmpty(String val) {
		if (val != null && val.trim().length() > 0 && val.compareTo("null") != 0)
			return false;
		return true;
	}
	/**
	 * Copies 1024 bytes per read until read returns -1; any exception ends the copy silently with
	 * partial output, and closing both streams is left to the caller.
	 */
	public static void CopyStream (InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];

			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) { }
	}

	/**
	 * A null value also throws NumberFormatException inside Long.parseLong, so it returns def too.
	 */
	public static long parseLong(String value, long def) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}
	public static int parseInt(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}
	/**
	 * Deletes depth-first, emptying each subdirectory before deleting it, because File.delete does
	 * not remove a directory that still has entries.
	 */
	public static void rmdir_r(File dir) {
		if (dir == null || !dir.exists()) return;
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				rmdir_r(file);
			else
				file.delete();
		}
		dir.delete();
	}

	public static void writeToFile(File file, String data) {
		if (file == null || data == null) return;
		// The stream replaces any existing content and is closed by try-with-resources; getBytes
		// uses the platform default charset.
		try (FileOutputStream stream = new FileOutputStream(file)) {
			stream.write(data.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null both for an absent key and for a key mapped to null.
	 */
	public static Object Xget(HashMap<String, Object> hm, String field) {
		if (hm != null && hm.containsKey(field))
			return hm.get(field);
		return null;
	}

	public static Object XgetInArrayListHashMap(ArrayList<HashMap<String, Object>> listHm, int pos, String field) {
		if (listHm != null && pos < listHm.size() && pos >= 0 && listHm.get(pos).containsKey(field))
			return listHm.get(pos).get(field);
		return null;
	}

	public static boolean Xcompare(String str1, String str2) {
		// Two null strings count as different.
		return (str1 != null && str2 != null && str1.compareTo(str2) == 0);
	}
	/**
	 * A column name the cursor lacks gives def; the cursor must already point at a row.
	 */
	public static String cursorGet(Cursor c, String field, String def) {
		String out = def;
		try {
			out = c.getString(c.getColumnIndexOrThrow(field));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return out;
	}

	public static int cursorGet(Cursor c, String field, int def) {
		int out = def;
		try {
			out = c.getInt(c.getColumnIndexOrThrow(field));
		} catch (IllegalArgumentException e) {}
		return out;
	}
	public static Long cursorGet(Cursor c, String field, long def) {
		Long aLong = def;
		try {
			aLong = c.getLong(c.getColumnIndexOrThrow(field));
		} catch (IllegalArgumentException ignored) {}
		return aLong;
	}

	public static String formatForTracker(String string) {
		if (string == null) return "";
		string = Normalizer.normalize(string
				.toLowerCase()
				.replaceAll(" - ", "_")
				.replaceAll(" ", "-"), Normalizer.Form.NFD);
		string = string.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
		return string;
	}

	public static JSONObject urlQueryToJsonObject(String paramIn) {
		// Turns "a=1&b=2" into {"a":"1","b":"2"}, so every value becomes a string. A value keeps
		// any further "=" and its quotes; a repeated key keeps its last value.
		JSONObject jsonQuery = new JSONObject();
		try {
			for (String pair : paramIn.split("&")) {
				int eq = pair.indexOf('=');
				// A pair without "=" maps to "", so "a&b=" gives {"a":"","b":""}.
				jsonQuery.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		} catch (JSONException e) {
			jsonQuery = null;
		}
		return jsonQuery;
	}

	public static void addToJsonArrayToPos(JSONArray jsonArr, int pos, String value) {
		try {
			// Shifts elements one place right from the end down to pos, then writes value there.
			// Example: [x,y] with pos 1 gives [x,y,y], then [x,v,y].
			for (int i = jsonArr.length(); i > pos; --i) {
				jsonArr.put(i, jsonArr.get(i - 1));
			}
			jsonArr.put(pos, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String notNullString(String str) {
		return str == null ? "" : str;
	}

	public static int getResId(String variableName, Class<?> c) {
		try {
			Field field = c.getDeclaredField(variableName);
			// For a static field the argument to getInt is ignored; a missing or non-int field
			// returns -1.
			return field.getInt(field);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static void setRating(ImageView rating, float averageStars) {
		setRating(rating, averageStars, -1);
	}


	public static void setRating(ImageView rating, float averageStars, int OPENED_FROM) {
		// Rounds up to the next half star: 3.2 / 0.5 = 6.4, ceil gives 7, so "ic_stars_7" is used.
		int toIntStar = (int)Math.ceil(averageStars / 0.5);
		int id;

		if (OPENED_FROM == MyItemActivity.OPENED_FROM_COLLEC) {
			id = Utils.getResId("ic_heart_" + toIntStar, R.drawable.class);

		} else {
			id = Utils.getResId("ic_stars_" + toIntStar, R.drawable.class);
		}
		// If no drawable matches the built name, the image is left unchanged.
		if (id > -1)
			rating.setImageResource(id);
	}
}
