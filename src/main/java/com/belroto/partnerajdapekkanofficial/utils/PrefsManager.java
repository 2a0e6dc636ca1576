package com.belroto.partnerajdapekkanofficial.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store over one private SharedPreferences file. Every instance reads and
 * writes the same file, whichever context built it.
 */
public class PrefsManager {
    private static final String PREFS_NAME = "partner_prefs";
    private SharedPreferences prefs;

    public PrefsManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
}
