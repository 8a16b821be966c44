/*
 * Gives typed get and put pairs for int, long and boolean, all over one private preferences file
 * opened by name on each call, so every caller shares the same stored values.
 */
package lib.app.game.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences file "ANDROID_UTIL_CODE", the one the screens also open
 * directly (coins, sound switches, timers).
 */
public class PrefsUtil {
    private static final String FILE = "ANDROID_UTIL_CODE";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Returns defValue when the key is absent; a key stored under another type makes the read
        // throw.
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates memory at once, so the next get sees the value, and writes to disk in the
        // background.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
