/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, with typed getters
 * that take a default and put*2 setters that each store one value with apply.
 */
package app.gdt.watermark.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private SharedPreferences prefs;
    public static PreferenceHelper instance;

    private PreferenceHelper(Context context) {
        // This is the same file name that PreferenceManager.getDefaultSharedPreferences opens.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * @param context  The context you want to use SharedPreferences to store data
     * @return The PreferenceHelper instance
     */
    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, converted to the application context so no
            // activity is held.
            instance = new PreferenceHelper(context.getApplicationContext());
        }
        return instance;
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);

    }

    public void putInt2(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        prefs.edit().putInt(key, value).apply();

    }
    public void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();

    }
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }


    public void putFloat2(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }


    public void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }



}
