package app.ads.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import lib.app.game.core.util.PrefsUtil;

/**
 * Facts about the device and the app, read through the application context that BaseApplication
 * sets at start.
 */
public class DeviceUtil {
    public static Context appContext;

    /** The device's Android id. */
    public static String getDeviceId() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The language code of the default locale, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The country code of the default locale, e.g. "US". */
    public static String getLocation() {
        return Locale.getDefault().getCountry();
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    /** The app's versionCode from the manifest. */
    public static int getVersionCode() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 (one line) of the text's UTF-8 bytes, as report values are sent. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** True once the user chose the ad-free option, stored as "AdsFree"; ads are then off. */
    public static boolean isAdFree() {
        return PrefsUtil.getBoolean(appContext, "AdsFree", false);
    }
}
