/*
 * Starts the app's screens the way a device's launcher does, under Robolectric with native
 * graphics so that real pixels are drawn and can be read back. launcherEntries asks the package
 * manager which activities the manifest exposes as MAIN/LAUNCHER, and launcherIntent rebuilds the
 * intent a launcher would send for one of them. One test checks the home screen's buttons. The
 * other checks the set of entries, then opens the scene and the game, checks what each loads and
 * saves screenshots through AppTestSupport.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.qz.monster.doll.ui.activity.GameActivity;
import cn.qz.monster.doll.ui.activity.MainActivity;
import cn.qz.monster.doll.ui.activity.MengActivity2;
import lib.doll.app.core.model.SenceRecord;

/**
 * Starts the app's launcher entries as a device's launcher would and saves what each shows to
 * target/screens: home.png, scene.png, game.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsHome() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class, launcherIntent(MainActivity.class)).setup().get();
        // setup() takes the activity to resumed; idling the main looper then runs work posted
        // during startup, so the buttons' visibility has settled before isShown is asked.
        ShadowLooper.idleMainLooper();
        for (int id : new int[] {R.id.home_make, R.id.home_gallery, R.id.home_exit, R.id.home_rank, R.id.home_moreApp}) {
            // The resource entry name is the assertion message, so a failure names the button that
            // is not shown.
            assertTrue(home.getResources().getResourceEntryName(id), home.findViewById(id).isShown());
        }
        AppTestSupport.screenshot(home, "home.png");
    }

    @Test
    public void launcherEntriesOpenSceneAndGame() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> names = new ArrayList<>();
        HashSet<String> labels = new HashSet<>();
        for (ResolveInfo entry : launcherEntries()) {
            names.add(entry.activityInfo.name);
            labels.add(entry.loadLabel(pm).toString());
        }
        // Both sides are sets, so the order of entries does not matter, but a missing or extra
        // launcher entry fails.
        assertEquals(new HashSet<>(Arrays.asList(MainActivity.class.getName(), MengActivity2.class.getName(),
                GameActivity.class.getName())), new HashSet<>(names));
        // Three distinct labels means no two entries share a name in the launcher.
        assertEquals(3, labels.size());

        // senceRecords is static and outlives activities, so it is cleared first and the check
        // below sees only what this launch records.
        MengActivity2.senceRecords.clear();
        MengActivity2 scene = AppTestSupport.start(MengActivity2.class, launcherIntent(MengActivity2.class));
        // The scene finishes loading after start returns, so the looper is driven until the
        // adapter exists and at least one record has arrived.
        AppTestSupport.idleUntil(() -> scene.pageAdapter != null && !MengActivity2.senceRecords.isEmpty());
        List<String> shown = new ArrayList<>();
        for (SenceRecord record : MengActivity2.senceRecords) {
            shown.add(record.Filename);
        }
        assertEquals(Arrays.asList("bg/bg2.jpg", "part/star.png"), shown);
        // Color.rgb(255, 215, 0) is the star's colour; reading a pixel this way needs the NATIVE
        // graphics mode set on the class.
        assertEquals(Color.rgb(255, 215, 0), scene.faceView.getBitmap().getPixel(160, 600)); // the star in its place
        AppTestSupport.screenshot(scene, "scene.png");

        GameActivity game = AppTestSupport.start(GameActivity.class, launcherIntent(GameActivity.class));
        assertEquals("file:///android_asset/ShengJinMao/index.html", shadowOf(game.webView).getLastLoadedUrl());
        AppTestSupport.screenshot(game, "game.png");
    }

    /** The entries a device's launcher lists for the app, resolved from its manifest. */
    private static List<ResolveInfo> launcherEntries() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return app.getPackageManager().queryIntentActivities(main, 0);
    }

    /** What the launcher sends when its entry for type is tapped. */
    private static Intent launcherIntent(Class<? extends Activity> type) {
        // Matching by class name ties the test to the manifest: an activity that is not a launcher
        // entry reaches the AssertionError below instead of being started directly.
        for (ResolveInfo entry : launcherEntries()) {
            if (entry.activityInfo.name.equals(type.getName())) {
                // setClassName makes the intent explicit for that entry, and
                // FLAG_ACTIVITY_NEW_TASK matches a start from outside any activity, as a
                // launcher's is.
                return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(entry.activityInfo.packageName, entry.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new AssertionError("no launcher entry for " + type.getName());
    }
}
