/*
 * Static helpers that never throw on a missing key or a bad number. getInt is built on getString,
 * and jsonToMap flattens a JSON object into the String map that getString and getInt then read.
 */
package com.galvovex.product.download;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads values out of the row maps that the lists and the stored records are made of.
 */
public class MapUtils {

    /** The value under the key as text; "" when the key is missing or its value is null. */
    public static String getString(Map<String, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The value under the key as an int; 0 when it is missing, blank or not a whole number. */
    public static int getInt(Map<String, ?> map, String key) {
        // trim lets " 12 " parse to 12. Values such as "1.5" or "abc", or a blank one, fail
        // parseInt and give 0, so a result of 0 cannot be told apart from a missing value.
        String value = getString(map, key).trim();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A JSON object as a map of its top-level fields; nested objects and arrays keep their JSON
     * text. Text that is not a JSON object gives an empty map.
     */
    public static HashMap<String, String> jsonToMap(String json) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null becomes "" here, as in getString. Numbers and booleans become their
                // text, so 3 gives "3" and true gives "true".
                map.put(key, object.isNull(key) ? "" : object.get(key).toString());
            }
        } catch (JSONException e) {
            // The map is returned as it stands, which is empty when the JSONObject constructor
            // itself failed.
            e.printStackTrace();
        }
        return map;
    }
}
