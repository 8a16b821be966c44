package cn.qz.monster.doll;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the device does for the app in a run: media info for MediaPlayer.create, starting a screen,
 * letting the main looper and the app's worker threads finish, and clicking in the newest dialog.
 * Screens of earlier tests in the same JVM are cut off from the event bus when a screen starts
 * or a wait begins.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts a screen with the given intent (null for a plain start) and lets it settle. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        forgetFileProviderRoots();
        forgetEarlierScreens();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, giving worker threads time; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        forgetEarlierScreens();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Each test is a new device with new directories, but FileProvider keeps the roots it read in a
     * static cache for the whole JVM: drop them so shares resolve against this test's directories.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each test has a new Application, but Robolectric never destroys the screens of earlier tests,
     * and EventBus' default instance lives for the whole JVM: those screens would still hear this
     * test's events (an old editor counting a purchase in again, showing its own coin total).
     * Unregister every screen that belongs to another Application.
     */
    private static void forgetEarlierScreens() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus bus = EventBus.getDefault();
        try {
            Field field = EventBus.class.getDeclaredField("typesBySubscriber");
            field.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(bus)).keySet())) {
                if (subscriber instanceof Activity && ((Activity) subscriber).getApplication() != app) {
                    bus.unregister(subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The dialog shown last, which must be showing. */
    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return dialog;
    }

    /** Clicks a view of the dialog shown last and lets the main looper run. */
    public static void clickInDialog(int id) {
        View view = latestDialog().findViewById(id);
        view.performClick();
        idle();
    }

    /** Fails unless the two colours match within a few steps of each channel (scaling blends edges). */
    public static void assertColor(int expected, int actual) {
        boolean near = Math.abs(Color.red(expected) - Color.red(actual)) < 4
                && Math.abs(Color.green(expected) - Color.green(actual)) < 4
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 4;
        if (!near) {
            throw new AssertionError(Integer.toHexString(expected) + " != " + Integer.toHexString(actual));
        }
    }

    /** Writes what the screen shows to target/screens/name, for a person to look at. */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
