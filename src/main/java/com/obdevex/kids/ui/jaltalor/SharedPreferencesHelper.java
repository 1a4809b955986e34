package com.obdevex.kids.ui.jaltalor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps one object per class as JSON in the "jaltalor" preferences, under the class name.
 */
public class SharedPreferencesHelper {
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Application application) {
        return application.getSharedPreferences("jaltalor", Context.MODE_PRIVATE);
    }

    /**
     * The stored object, or null when none is stored.
     */
    public static <T> T loadFormSource(Application application, Class<T> clazz) {
        String json = prefs(application).getString(clazz.getName(), null);
        return json == null ? null : GSON.fromJson(json, clazz);
    }

    public static boolean save(Application application, User user) {
        return prefs(application).edit().putString(User.class.getName(), GSON.toJson(user)).commit();
    }

    public static void remove(Application application, Class clazz) {
        prefs(application).edit().remove(clazz.getName()).commit();
    }
}
