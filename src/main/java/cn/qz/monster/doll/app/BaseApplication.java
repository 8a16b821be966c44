package cn.qz.monster.doll.app;

import android.app.Application;

import org.litepal.LitePal;

import java.io.IOException;

import app.ads.sdk.core.util.DeviceUtil;
import lib.doll.app.core.util.ImageCache;

/**
 * The application: gives the utilities its context, opens the database and reads the part
 * placements, which every launcher entry needs (the scene editor's may start before the home screen).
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
        try {
            new ImageCache(this).read(this, "config1.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
