/*
 * Runs the face editor MengActivity1 and the scene editor MengActivity2 under Robolectric with
 * native graphics to check how coins move: unlocking a locked hair item, the gift and its
 * countdown, shop purchases, the options toggles and the daily reward. Coins live under "coin" in
 * the ANDROID_UTIL_CODE preferences, and each test seeds them there before opening screens through
 * AppTestSupport.start. Often a second screen is opened first, so a change made in one editor can
 * be checked on the other's display. Coin displays count up over time, so assertCoins polls until
 * the stored total and every display agree, then makes sure no further tick follows; unlocks are
 * read back from the LitePal rows of UnLock1DataSupport.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tjbaobao.gitee.billing.GoogleBillingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.tracking.AdsUtil;
import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.bean.UnLock1DataSupport;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.activity.MainActivity;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import cn.qz.monster.doll.ui.activity.MengActivity2;
import cn.qz.monster.doll.ui.fragment.ImageViewFragment;
import lib.doll.app.core.ui.dialog.BillingDialog;
import lib.doll.app.core.ui.dialog.CoinShortageDialog;
import lib.doll.app.core.ui.dialog.ItemPreviewDialog;
import lib.doll.app.core.ui.dialog.ItemUnlockDialog;
import lib.doll.app.core.ui.dialog.LoginRewardDialog;

/** Coins in the editors: locked items, the free gift, the shop, options, the daily reward, the count-ups. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinsAndShopTest {

    /** The hair tab of config1.json; its item 1 (thumb/hair2.png) is locked at 5 coins. */
    private static final int HAIR_TAB = 2;

    /**
     * The preferences of the current test's Application, opened anew in setUp.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // senceRecords are static lists of the placed parts, so they are emptied before each test;
        // placed() reads the face editor's list.
        MengActivity1.senceRecords.clear();
        MengActivity2.senceRecords.clear();
        // The rewarded flag is static, and another test in the same JVM may have left it off.
        AdsUtil.adsEnabledRewarded = true;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ANDROID_UTIL_CODE", 0);
        // today's reward already taken, so no LoginRewardDialog covers the editor
        prefs.edit().putBoolean(AppUtil.getLoginKey(0), true).commit();
    }

    @Test
    public void lockedItemUnlocksForCoinsWithItsPairAndStaysUnlocked() {
        // 7 coins cover the 5-coin price and leave 2 after the unlock.
        prefs.edit().putInt("coin", 7).commit();
        MengActivity1 editor = openEditorFromHome();
        GridView grid = showTab(editor, HAIR_TAB);
        // Child 1 of the hair tab is the locked item: its tag icon is showing and its price is
        // drawn as digit images.
        TextView price = grid.getChildAt(1).findViewById(R.id.tag_coin_text);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.tag_ads_id).getVisibility());
        assertDigits("5", price);

        // Position 1 and id 1, as the grid reports a tap on that child.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppTestSupport.idle();
        Dialog dialog = AppTestSupport.latestDialog();
        assertTrue(dialog instanceof ItemUnlockDialog);
        assertDigits("5", (TextView) dialog.findViewById(R.id.item_price));
        assertEquals("Unlock", ((TextView) dialog.findViewById(R.id.dialog_btn_ok)).getText().toString());
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);

        // Confirming pays the price, 7 - 5 = 2, stored and shown, and the hair part is placed on
        // the face.
        assertEquals(2, prefs.getInt("coin", 0));
        assertCoins(2, editor.coinDisplay);
        assertTrue(placed("part/hair2.png"));
        // the item and its B-style twin (listUnLockName) are stored in SQLite
        assertEquals(List.of("thumb/hair2.png", "thumbb/hair2.png"), unlockedNames());

        // A new editor opened with the same intent reads the unlocks back from SQLite, so the node
        // stays unlocked.
        MengActivity1 again = open(MengActivity1.class, makeIntent());
        AppTestSupport.idleUntil(() -> again.viewPager.getAdapter() != null);
        assertFalse(nodeOf(again, HAIR_TAB, 1).isLock());
    }

    @Test
    public void lockedItemShortOfCoinsOffersShopOrAdAndTheAdUnlocksWithPreview() {
        // With 0 coins the tap cannot unlock the item and offers the shortage dialog instead.
        prefs.edit().putInt("coin", 0).commit();
        // no consent answer stored: no ad may load
        MengActivity1 noAds = openEditor();
        GridView grid = showTab(noAds, HAIR_TAB);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppTestSupport.idle();
        assertTrue(AppTestSupport.latestDialog() instanceof CoinShortageDialog);
        // The shortage dialog's OK leads to the shop, whose ad button stays hidden while no ad may
        // load.
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        assertTrue(AppTestSupport.latestDialog() instanceof BillingDialog);
        assertEquals(View.GONE, AppTestSupport.latestDialog().findViewById(R.id.shop_ad).getVisibility());
        AppTestSupport.latestDialog().dismiss();

        // Once AdsStatus is stored, the same tap shows a dialog whose OK reads "Get coins" and
        // whose ad button is visible.
        prefs.edit().putInt("AdsStatus", 1).commit();
        MengActivity1 editor = openEditor();
        grid = showTab(editor, HAIR_TAB);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppTestSupport.idle();
        Dialog dialog = AppTestSupport.latestDialog();
        assertEquals("Get coins", ((TextView) dialog.findViewById(R.id.dialog_btn_ok)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_btn_ad).getVisibility());
        // Watching the ad unlocks the item without spending coins, opens its preview and stores
        // the same two names as a coin unlock.
        AppTestSupport.clickInDialog(R.id.dialog_btn_ad);

        assertTrue(AppTestSupport.latestDialog() instanceof ItemPreviewDialog);
        assertFalse(nodeOf(editor, HAIR_TAB, 1).isLock());
        assertTrue(placed("part/hair2.png"));
        assertEquals(0, prefs.getInt("coin", 0));
        assertEquals(List.of("thumb/hair2.png", "thumbb/hair2.png"), unlockedNames());
    }

    @Test
    public void freeGiftPaysFiveOrTenOrHalfAndRestartsTheOtherCountdowns() {
        // Starting from 0, the gift pays 5 on OK, then 10 through its ad, then 5 when an ad closes
        // before its reward: 5, 15, 20.
        prefs.edit().putInt("coin", 0).putInt("AdsStatus", 1).commit();
        MengActivity2 other = open(MengActivity2.class, null);
        MengActivity1 editor = openEditor();
        // The scene editor shows no countdown until a gift has been taken.
        assertEquals("", other.freeTimer.getText().toString());

        editor.findViewById(R.id.gift_btn).performClick();
        AppTestSupport.idle();
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        assertCoins(5, editor.coinDisplay, other.coinText);
        // Two seconds later both screens show the restarted fifteen-minute countdown as 14 and
        // some seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(editor.timeDisplay.getText().toString().matches("14:\\d\\d"));
        assertTrue(other.freeTimer.getText().toString().matches("14:\\d\\d"));
        // within the 15 minutes the gift stays closed
        Dialog gift = ShadowDialog.getLatestDialog();
        // A tap inside the fifteen minutes opens no dialog, so the latest one is still the first
        // gift.
        editor.findViewById(R.id.gift_btn).performClick();
        assertEquals(gift, ShadowDialog.getLatestDialog());

        // Setting preClickTime to 0 makes the last gift lie far in the past, so the gift opens
        // again.
        prefs.edit().putLong("preClickTime", 0).commit();
        editor.findViewById(R.id.gift_btn).performClick();
        AppTestSupport.idle();
        AppTestSupport.clickInDialog(R.id.dialog_btn_ad);
        assertCoins(15, editor.coinDisplay, other.coinText);

        // an ad closed before its reward: the stand-in always rewards, so its callbacks are
        // dropped and the screen hears only opened and closed
        prefs.edit().putLong("preClickTime", 0).commit();
        editor.findViewById(R.id.gift_btn).performClick();
        AppTestSupport.idle();
        AppTestSupport.latestDialog().findViewById(R.id.dialog_btn_ad).performClick();
        editor.rewardedVideoAd.setRewardedVideoAdListener(null);
        AppTestSupport.idle();
        // Opened and then closed with no reward pays half the ad gift: 15 + 5 = 20.
        editor.onRewardedVideoAdOpened();
        editor.onRewardedVideoAdClosed();
        assertCoins(20, editor.coinDisplay, other.coinText);
    }

    @Test
    public void shopPurchaseIsCountedInByItsScreenAndShownByTheOthers() {
        // From 1 coin, the coins20 purchase gives 1 + 20 = 21 and the shop ad then 21 + 3 = 24.
        prefs.edit().putInt("coin", 1).commit();
        MengActivity2 other = open(MengActivity2.class, null);
        MengActivity1 editor = openEditorFromHome();
        editor.findViewById(R.id.shop_btn).performClick();
        AppTestSupport.idle();
        Dialog shop = AppTestSupport.latestDialog();
        // The six packs are all shown, and each pack's tag equals its place in this list, 0 to 5.
        int[] packs = {R.id.shop_super, R.id.shop_bt1, R.id.shop_bt2, R.id.shop_bt3, R.id.shop_bt4, R.id.shop_bt5};
        for (int i = 0; i < packs.length; i++) {
            assertTrue(shop.findViewById(packs[i]).isShown());
            assertEquals(i, shop.findViewById(packs[i]).getTag());
        }
        assertTrue(shop.findViewById(R.id.shop_ad).isShown());

        // the store answers unpaid
        AppTestSupport.clickInDialog(R.id.shop_bt1);
        assertEquals(1, prefs.getInt("coin", 0));
        // The purchase is completed for the editor, which counts the coins in; the other screen
        // only shows the new total.
        GoogleBillingUtil.completePurchaseForTest(editor, "coins20");
        assertCoins(21, editor.coinDisplay, other.coinText);

        AppTestSupport.clickInDialog(R.id.shop_ad);
        assertCoins(24, editor.coinDisplay, other.coinText);
    }

    @Test
    public void optionsStoreAndPostTheTogglesAndExitClosesTheScreen() {
        MengActivity2 other = open(MengActivity2.class, null);
        MengActivity1 editor = openEditor();
        editor.findViewById(R.id.options_btn).performClick();
        AppTestSupport.idle();
        // The dialog stays open between clicks, since each clickInDialog needs a dialog showing;
        // one click each turns the three toggles off.
        AppTestSupport.clickInDialog(R.id.options_music);
        AppTestSupport.clickInDialog(R.id.options_sound);
        AppTestSupport.clickInDialog(R.id.options_move);

        assertFalse(prefs.getBoolean("bgIsSong", true));
        assertFalse(prefs.getBoolean("clickIsSong", true));
        assertFalse(prefs.getBoolean("movePart", true));
        // The scene editor's own flags change as well, so the toggles reach other open screens and
        // are not only stored.
        assertFalse(other.bgSoundOn);
        assertFalse(other.clickSoundOn);
        // Exit finishes the editor that opened the options.
        AppTestSupport.clickInDialog(R.id.options_exit);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void dailyRewardShowsOnceADayAndPaysTheLoginDay() {
        // Clearing the preferences also drops today's login key written in setUp, so the reward
        // dialog shows; loginDay 1 makes this day 2.
        prefs.edit().clear().putInt("coin", 3).putInt("loginDay", 1).commit();
        MengActivity1 editor = openEditorFromHome();
        Dialog dialog = AppTestSupport.latestDialog();
        assertTrue(dialog instanceof LoginRewardDialog);
        assertEquals("Daily reward, day 2", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);

        // Day 2 pays 10, 3 + 10 = 13, and the day counter and today's key are stored.
        assertCoins(13, editor.coinDisplay);
        assertEquals(2, prefs.getInt("loginDay", 0));
        assertTrue(prefs.getBoolean(AppUtil.getLoginKey(0), false));
        MengActivity1 again = openEditor();
        // its loader done, so that it posts nothing into the next test
        AppTestSupport.idleUntil(() -> again.viewPager.getAdapter() != null);
        // A second editor on the same day shows no reward dialog: the latest dialog is still the
        // first one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sceneEditorCountUpsEndOnTheStoredTotal() {
        // 2 coins, plus 5 from the gift, make 7, and the shop ad's 3 make 10, shown in both
        // editors.
        prefs.edit().putInt("coin", 2).putInt("AdsStatus", 1).commit();
        MengActivity1 other = openEditor();
        MengActivity2 scene = open(MengActivity2.class, null);
        scene.findViewById(R.id.gift_btn).performClick();
        AppTestSupport.idle();
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        assertCoins(7, scene.coinText, other.coinDisplay);

        scene.findViewById(R.id.shop_btn).performClick();
        AppTestSupport.idle();
        AppTestSupport.clickInDialog(R.id.shop_ad);
        assertCoins(10, scene.coinText, other.coinDisplay);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return AppTestSupport.start(type, intent);
    }

    /** The face editor as the home screen's make button opens it. */
    private MengActivity1 openEditorFromHome() {
        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.home_make).performClick();
        AppTestSupport.idle();
        // The intent the home screen started is passed on, so the editor gets whatever extras the
        // make button set.
        return open(MengActivity1.class, Shadows.shadowOf(home).getNextStartedActivity());
    }

    private MengActivity1 openEditor() {
        return open(MengActivity1.class, makeIntent());
    }

    private static Intent makeIntent() {
        // Opens the face editor directly with the "key" extra set to "create", skipping the home
        // screen.
        return new Intent(RuntimeEnvironment.getApplication(), MengActivity1.class).putExtra("key", "create");
    }

    private static GridView showTab(MengActivity1 editor, int tab) {
        // Tab buttons have the id 3000 plus the tab index; the wait holds until the pages and that
        // button exist.
        AppTestSupport.idleUntil(() -> editor.viewPager.getAdapter() != null && editor.findViewById(3000 + tab) != null);
        editor.findViewById(3000 + tab).performClick();
        AppTestSupport.idle();
        GridView grid = ((ImageViewFragment) editor.viewPageAdapter.getItem(tab)).gridView;
        // Waits until the grid has laid out more than one child, so that child 1 can be clicked.
        AppTestSupport.idleUntil(() -> grid.getChildCount() > 1);
        return grid;
    }

    private static DataNode nodeOf(MengActivity1 editor, int tab, int position) {
        return ((ImageViewFragment) editor.viewPageAdapter.getItem(tab)).nodes.get(position);
    }

    private static boolean placed(String icon) {
        // True when a part with this Filename is among those placed on the face.
        return MengActivity1.senceRecords.stream().anyMatch(r -> icon.equals(r.Filename));
    }

    private static List<String> unlockedNames() {
        List<String> names = new ArrayList<>();
        for (UnLock1DataSupport row : LitePal.order("unLockTime desc").find(UnLock1DataSupport.class)) {
            names.add(row.getName());
        }
        // The names are sorted before return, so the check ignores the order of the unlocks.
        names.sort(null);
        return names;
    }

    /** The text is the number drawn as one digit image per digit. */
    private static void assertDigits(String number, TextView view) {
        Spanned text = (Spanned) view.getText();
        assertEquals(number, text.toString());
        // One ImageSpan per character: each digit is drawn as an image.
        assertEquals(number.length(), text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    /** Waits for the count-ups to end: the stored coins and every display show total. */
    private void assertCoins(int total, TextView... displays) {
        // Polls until the stored coins and every display equal total; a count-up that never gets
        // there fails the wait after ten seconds.
        AppTestSupport.idleUntil(() -> {
            boolean shown = prefs.getInt("coin", 0) == total;
            for (TextView display : displays) {
                shown &= display.getText().toString().equals(String.valueOf(total));
            }
            return shown;
        });
        try {
            Thread.sleep(300); // no further tick may follow
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Checked again after the pause, so a tick that lands after the first match is caught.
        AppTestSupport.idle();
        assertEquals(total, prefs.getInt("coin", 0));
        for (TextView display : displays) {
            assertDigits(String.valueOf(total), display);
        }
    }
}
