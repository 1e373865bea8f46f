/*
 * Static access to the default shared preferences. init must run first, because every other method
 * reads the field it sets. Values are strings only, and saveProp and remove commit synchronously
 * on the calling thread.
 */
package com.zennotec.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's default shared preferences, set up by init.
 */
public abstract class SharedPreferenceUtils {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    public static String getString(String key) {
        // Gives null when the key is absent.
        return preferences.getString(key, null);
    }

    public static void saveProp(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
