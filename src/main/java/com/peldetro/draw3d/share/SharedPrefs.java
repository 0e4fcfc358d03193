/*
 * Reads and writes the app's settings in a single private preferences file. Writes use apply():
 * the in-memory values change at once, so later reads in this process see them, and the disk write
 * happens afterwards. A missing key reads as false, 0 or "", so contain is the only way to tell a
 * stored 0 or "" from an absent key.
 */
package com.peldetro.draw3d.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class SharedPrefs {
    /**
     * Key names shared with other classes, so readers and writers use the same spelling.
     */
    public static final String IS_NEED_TO_SHOW_RATE_DIALOG = "IS_NEED_TO_SHOW_RATE_DIALOG";
    public static final String COUNT_EVENT_FOR_APP_OPEN = "COUNT_EVENT_FOR_APP_OPEN";
    private static final String PREFS_NAME = "draw3d";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Overloads share the name save for ints and Strings; booleans go through savePref.
     */
    public static void save(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void save(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void savePref(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    /**
     * Lets the caller choose what a missing key returns, for when 0 is a meaningful stored value.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    /**
     * True only when the key was written, whatever its value.
     */
    public static boolean contain(Context context, String key) {
        return get(context).contains(key);
    }
}
