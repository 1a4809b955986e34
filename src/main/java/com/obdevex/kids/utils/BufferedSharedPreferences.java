package com.obdevex.kids.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per preferences file name (and context) over SharedPreferences. Saves are written with
 * apply(), so they reach memory at once and the disk in the background. Saving a null string
 * removes the key, so a later getString returns the caller's default.
 */
public class BufferedSharedPreferences {

    private static final Map<String, BufferedSharedPreferences> instances = new HashMap<>();

    private final Context context;
    private final SharedPreferences preferences;

    private BufferedSharedPreferences(Context context, String name) {
        this.context = context;
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized BufferedSharedPreferences getInstance(Context context, String name) {
        BufferedSharedPreferences instance = instances.get(name);
        if (instance == null || instance.context != context) {
            instance = new BufferedSharedPreferences(context, name);
            instances.put(name, instance);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
