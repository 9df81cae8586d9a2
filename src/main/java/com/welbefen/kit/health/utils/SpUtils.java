package com.welbefen.kit.health.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The health module's own preferences: the counted steps of the day ("date,count"), the sensor's
 * starting count and whether the health app is installed, each keyed per user. The step service
 * writes them in its own process, so they are reread from the file and written at once.
 */
public class SpUtils {

    private static final String NAME = "mx_health_sp";

    private final SharedPreferences preferences;

    public SpUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
