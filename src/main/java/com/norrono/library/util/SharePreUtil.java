/*
 * Reads and writes strings in one private preferences file. A null context makes reads return the
 * default and makes writes do nothing.
 */
package com.norrono.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储: all values live in one SharedPreferences file.
 */
public class SharePreUtil {

    private static final String PREFS_NAME = "norrono_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when absent (or without a context). */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        if (context != null) {
            // apply saves asynchronously: later reads see the value at once, while the write to
            // disk happens in the background.
            getPrefs(context).edit().putString(key, value).apply();
        }
    }
}
