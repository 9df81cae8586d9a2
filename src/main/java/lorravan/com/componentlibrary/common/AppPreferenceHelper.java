/*
 * Keeps one private SharedPreferences file for the whole process and reads and writes string
 * values in it. getInstance builds the helper on its first call, so the context passed to later
 * calls is ignored.
 */
package lorravan.com.componentlibrary.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings of the app (such as the token of the last answer of each cached request).
 */
public class AppPreferenceHelper {

    private static final String PREFERENCE_NAME = "app_preference";
    private static AppPreferenceHelper instance;
    private final SharedPreferences preferences;

    private AppPreferenceHelper(Context context) {
        // The application context is used so that the single instance never keeps an Activity
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferenceHelper(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, and getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
