package cn.qz.monster.doll.app;

import android.app.Application;

import org.litepal.LitePal;

import app.ads.sdk.core.util.DeviceUtil;

/**
 * The application: gives the utilities its context and opens the database.
 */
public class BaseApplication extends Application {
    public static BaseApplication baseApplication;
    /** Whether assets are stored encoded; they are plain, so this stays false. */
    public static boolean isMoDif = false;
    /** Whether hidden strings are decoded; no decoder is used, so this stays false. */
    public static boolean decodeEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
        DeviceUtil.appContext = getApplicationContext();
        LitePal.initialize(this);
    }
}
