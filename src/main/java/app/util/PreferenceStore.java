/*
 * Static typed getters and setters over the default SharedPreferences for a Context. Each call
 * fetches that preferences object again. A key must always be read with the same type it was
 * written with, or SharedPreferences throws ClassCastException.
 */
package app.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

// The app's settings, kept in the default SharedPreferences that the settings screen writes.
public final class PreferenceStore {
    private PreferenceStore() {
    }

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates memory at once and writes to disk in the background. A read right after
        // this one already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defValue);
    }

    /**
     * The float and long setters share the name put; Java picks the overload by argument type, so
     * put(c, k, 1f) stores a float and put(c, k, 1L) stores a long.
     */
    public static void put(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
    }

    public static void put(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    // A one-time explanation is shown while its flag (set false once shown) still has the default
    public static boolean shouldShowExplanation(Context context, String key, boolean defValue) {
        // Reads the flag like getBoolean; ViewUtils.showExplanation stores false under that key
        // after showing.
        return getBoolean(context, key, defValue);
    }
}
