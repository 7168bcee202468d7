package com.melvinia.onlineshield;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads, saves and removes single strings in a named private preferences file. Writes use
 * commit(), so they are on disk when the call returns.
 */
public final class SharedPreferencesHandler {

    private SharedPreferencesHandler() {
    }

    public static String readString(Context context, String file, String key, String defaultValue) {
        return getPreferences(context, file).getString(key, defaultValue);
    }

    public static void save(Context context, String file, String key, String value) {
        getPreferences(context, file).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String file, String key) {
        getPreferences(context, file).edit().remove(key).commit();
    }

    private static SharedPreferences getPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
