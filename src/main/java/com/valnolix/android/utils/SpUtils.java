/*
 * Stores and reads single values in the private SharedPreferences file "fli" of the application
 * instance. It picks the typed put or get method from the value's runtime type. Writes go through
 * apply, so they return at once and are saved asynchronously.
 */
package com.valnolix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnolix.android.FliApplication;

public class SpUtils {

    public static final String FILE_NAME = "fli";


    /**
     * Supports Boolean, String, Integer, Float and Long. Any other type, or null, writes nothing,
     * though apply still runs.
     */
    public static void save(String key, Object obj){
        SharedPreferences.Editor editor = getSp().edit();
        if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        }
        editor.apply();
    }

    /**
     * The getter is picked by the default's type, so the default also decides how the stored value
     * is read: get(key, 0) reads an int and get(key, 0L) reads a long. A null or unsupported
     * default returns null. If the stored value has a different type, SharedPreferences throws
     * ClassCastException.
     */
    public static <T extends Object> T get(String key, T defaultValue) {
        SharedPreferences sp = getSp();
        Object result =null;
        if (defaultValue instanceof Boolean) {
            result = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof String) {
            result = sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Float) {
            result = sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            result = sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            result = sp.getInt(key, (Integer) defaultValue);
        }
        return (T) result;
    }

    public static boolean contains(String key) {
        return getSp().contains(key);
    }

    /**
     * Looked up on every call; Android returns the same cached instance for the same name.
     */
    public static SharedPreferences getSp() {
        return FliApplication.instance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = getSp().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in the "fli" file, not only the keys named in Constants.
     */
    public static void clear() {
        SharedPreferences.Editor editor = getSp().edit();
        editor.clear();
        editor.apply();
    }
}
