/*
 * Static helper with a private constructor, so it is never instantiated.
 */
package app.billing.work;

import android.content.SharedPreferences;

/**
 * Writes one boolean preference and commits it at once.
 */
public final class PreferenceWriter {

    private PreferenceWriter() {
    }

    public static void saveBoolean(SharedPreferences prefs, String key, boolean value) {
        // commit writes to storage before it returns, so it is called only from background
        // threads.
        prefs.edit().putBoolean(key, value).commit();
    }
}
