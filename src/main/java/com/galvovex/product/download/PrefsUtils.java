/*
 * Turns a map of mixed values into typed SharedPreferences entries. The putter is chosen by the
 * runtime class of each value, and all entries are applied in a single commit.
 */
package com.galvovex.product.download;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes several preference values in one edit.
 */
public class PrefsUtils {

    /**
     * Stores every entry under its key with the type of its value (Integer, Long, Float, Boolean;
     * anything else as text) and commits once.
     */
    public static void putAll(SharedPreferences prefs, HashMap<String, Object> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                // Double, String and every other type fall through to here, so 1.5d is stored as
                // the text "1.5". A null value is passed as null, which SharedPreferences treats
                // as removing the key.
                editor.putString(entry.getKey(), value == null ? null : String.valueOf(value));
            }
        }
        // commit writes synchronously on the calling thread; nothing is stored until this line
        // runs.
        editor.commit();
    }
}
