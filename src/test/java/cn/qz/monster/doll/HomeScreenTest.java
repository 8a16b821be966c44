/*
 * Starts MainActivity from the launcher intent and checks each home-screen job. These are ads
 * setup with consent handling, the storage and camera permission request, billing with coin
 * events, background loading of the part config, button sounds, and the buttons for editor,
 * gallery, exit, rate and more apps. reset() clears static ad and config state before each test,
 * since those statics would otherwise carry over from one test to the next.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.tjbaobao.gitee.billing.GoogleBillingUtil;

import app.ads.tracking.AdsUtil;
import app.doll.lib.core.ui.dialog.ExitDialog;
import app.doll.lib.core.ui.dialog.RateDialog;
import cn.qz.monster.doll.ui.activity.MainActivity;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import cn.qz.monster.doll.ui.activity.PhotoActivity;
import lib.app.game.core.util.PrefsUtil;
import lib.doll.app.core.event.CoinUpdateEvent;
import lib.doll.app.core.util.ImageCache;

/** The home screen's jobs, each started from the launcher activity as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Catches the coin events that billing posts. */
    public static class CoinEvents {
        /**
         * Events are kept in the order they were posted.
         */
        public final List<CoinUpdateEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(CoinUpdateEvent event) {
            events.add(event);
        }
    }

    @Before
    public void reset() {
        ImageCache.config = null;
        ImageCache.cache.clear();
        MobileAds.appId = null;
        // Turned back on so every test starts with both ad kinds allowed by the flags.
        AdsUtil.adsEnabledInterstitial = true;
        AdsUtil.adsEnabledRewarded = true;
    }

    private static MainActivity startHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return AppTestSupport.start(MainActivity.class, launch);
    }

    private static boolean soundPlayed(MainActivity home) {
        // ShadowSoundPool remembers played resources until clearPlayed.
        return shadowOf(home.soundPool).wasResourcePlayed(R.raw.button_sound);
    }

    @Test
    public void startInitialisesAdsPermissionsBillingConfigAndSound() {
        MainActivity home = startHome();

        // MobileAds must receive the test app id from resources.
        assertEquals(home.getString(R.string.admob_test_appid), MobileAds.appId);
        // Outside the EEA the consent answer is stored at once, and ads are allowed.
        assertNull(home.consentForm);
        assertEquals(ConsentStatus.UNKNOWN.ordinal(), PrefsUtil.getInt(home, "AdsStatus", -1));
        assertTrue(AdsUtil.isInterstitialAdsAllowed(home));

        // Request code 1 asks for storage, then camera. The external files dir is deleted first to
        // show that granting both makes the activity create it again.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                request.requestedPermissions);
        File storage = home.getExternalFilesDir(null);
        assertTrue(storage.delete());
        home.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(storage.isDirectory());

        // In-app products are fixed by position; for example, position 0 is coins300.
        String[] skus = {"coins300", "coins20", "coins50", "coins100", "coins200", "coins400"};
        for (int i = 0; i < skus.length; i++) {
            assertEquals(skus[i], home.billingUtil.getInAppSkuByPosition(i));
        }
        assertEquals(home.billingUtil, home.billingListener.billingUtil);
        // The subscriber is registered only around the simulated purchase, so the first event it
        // catches is that purchase: source main, 300 coins.
        CoinEvents coins = new CoinEvents();
        EventBus.getDefault().register(coins);
        GoogleBillingUtil.completePurchaseForTest(home, "coins300");
        EventBus.getDefault().unregister(coins);
        assertEquals("main", coins.events.get(0).source);
        assertEquals(300, coins.events.get(0).coins);

        // The config loads asynchronously, and the face1 entry is parsed into a cached place with
        // x = 210.
        AppTestSupport.idleUntil(() -> ImageCache.config != null);
        assertTrue(ImageCache.config.contains("part/face1.png,210,180"));
        assertEquals(210, ImageCache.cache.get("part/face1.png").x);

        home.findViewById(R.id.home_gallery).performClick();
        assertTrue(soundPlayed(home));
    }

    @Test
    public void consentFormInEeaStoresTheChoice() {
        // Inside the EEA, start shows a consent form and leaves AdsStatus unset, so rewarded ads
        // are refused until the positive button stores PERSONALIZED.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setLocationInEeaForTest(true);
        MainActivity home = startHome();

        assertNotNull(home.consentForm);
        assertEquals(-1, PrefsUtil.getInt(home, "AdsStatus", -1));
        assertFalse(AdsUtil.isRewardedAdsAllowed(home));
        ((AlertDialog) AppTestSupport.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(ConsentStatus.PERSONALIZED.ordinal(), PrefsUtil.getInt(home, "AdsStatus", -1));
        assertTrue(AdsUtil.isRewardedAdsAllowed(home));
    }

    @Test
    public void makeOpensFaceEditorToCreate() {
        MainActivity home = startHome();
        home.findViewById(R.id.home_make).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MengActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals("create", next.getStringExtra("key"));
    }

    @Test
    public void galleryOpensPhotoActivity() {
        MainActivity home = startHome();
        home.findViewById(R.id.home_gallery).performClick();
        assertEquals(PhotoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitDialogCancelsOrFinishes() {
        MainActivity home = startHome();
        home.findViewById(R.id.home_exit).performClick();
        assertTrue(AppTestSupport.latestDialog() instanceof ExitDialog);
        // Played sounds are cleared after the dialog opens, so the check below sees only the
        // cancel click.
        shadowOf(home.soundPool).clearPlayed();
        AppTestSupport.clickInDialog(R.id.dialog_btn_cancel);
        assertTrue(soundPlayed(home));
        assertFalse(home.isFinishing());

        home.findViewById(R.id.home_exit).performClick();
        // allClickView in the exit dialog confirms and finishes the home screen.
        AppTestSupport.clickInDialog(R.id.allClickView);
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateAndMoreAppsOpenTheStore() {
        MainActivity home = startHome();
        home.findViewById(R.id.home_rank).performClick();
        assertTrue(AppTestSupport.latestDialog() instanceof RateDialog);
        // The rate dialog's allClickView opens this package's store page; more apps opens a
        // publisher search in the store.
        AppTestSupport.clickInDialog(R.id.allClickView);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=cn.qz.monster.doll", rate.getDataString());

        home.findViewById(R.id.home_moreApp).performClick();
        assertEquals("market://search?q=pub:Sample+Games+Studio", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void clickSoundSwitchedInFaceEditorReachesHome() {
        MainActivity home = startHome();
        home.findViewById(R.id.home_make).performClick();
        MengActivity1 editor = AppTestSupport.start(MengActivity1.class, shadowOf(home).getNextStartedActivity());
        // Toggling sound in the editor's options dialog must also silence the home screen, whose
        // buttons played a sound before.
        editor.findViewById(R.id.options_btn).performClick();
        AppTestSupport.clickInDialog(R.id.options_sound);

        ShadowSoundPool sounds = shadowOf(home.soundPool);
        sounds.clearPlayed();
        home.findViewById(R.id.home_gallery).performClick();
        assertFalse(sounds.wasResourcePlayed(R.raw.button_sound));
    }
}
