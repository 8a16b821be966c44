/*
 * Robolectric tests that drive LotteryActivity through its views and check coins, progress, the
 * free-draw countdown, the prize popup, the ad draw, the shop and back handling. Before each test,
 * setUp turns both ad kinds on, clears the ad config, sets the billing SKU list and registers the
 * test on the default EventBus, so every CoinUpdateEvent lands in events. The activity and the
 * tests share state through the "coin", "process" and "preClickTime2" preferences: tests seed them
 * before opening and read them after clicks. Time moves only through advance or AppTestSupport
 * idling, so animations and countdown ticks run without real waiting.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.consent.ConsentStatus;
import com.tjbaobao.gitee.billing.GoogleBillingUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ads.tracking.AdsUtil;
import cn.qz.monster.doll.bean.AdsDataSupport;
import cn.qz.monster.doll.ui.activity.LotteryActivity;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import cn.qz.monster.doll.ui.activity.PrizePopupTask;
import lib.app.game.core.ui.dialog.PrizeDialog;
import lib.app.game.core.util.PrefsUtil;
import lib.doll.app.core.event.CoinUpdateEvent;
import lib.doll.app.core.ui.dialog.BillingDialog;
import lib.doll.app.core.ui.dialog.OptionsDialog;
import org.litepal.LitePal;

/** The lottery's jobs: open, draw, prize, ad draw, shop, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Receives each CoinUpdateEvent posted while this instance is registered. The prize test
     * expects one event per coin paid, and it reads the list inside an idleUntil predicate while
     * onEvent appends to it.
     */
    private final List<CoinUpdateEvent> events = new CopyOnWriteArrayList<>();

    /**
     * Called by the default EventBus only between the register in setUp and the unregister in
     * tearDown.
     */
    @Subscribe
    public void onEvent(CoinUpdateEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        AdsUtil.adsEnabledRewarded = true;
        AdsUtil.adsEnabledInterstitial = true;
        // Both ad kinds on and no ad config: whether an ad loads then depends only on the consent
        // answer that consent() stores.
        AdsUtil.adsConfig = null;
        // as MainActivity sets them at start
        GoogleBillingUtil.setSkus(new String[]{"coins300", "coins20", "coins50", "coins100", "coins200", "coins400"}, null);
        // Registered last, after the SKUs are set, so the subscriber is in place before any test
        // starts the activity.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the default bus would keep this test instance and deliver later tests'
        // events to it.
        EventBus.getDefault().unregister(this);
    }

    private LotteryActivity open() {
        return AppTestSupport.start(LotteryActivity.class, null);
    }

    /** Stores a consent answer as ConsentCallback does, which lets ads load. */
    private void consent() {
        // Stores the enum's ordinal. Tests that skip this leave the key unset, and then no ad is
        // ready: the ad button only shows a toast and the shop hides its ad entry.
        PrefsUtil.putInt(ctx, "AdsStatus", ConsentStatus.PERSONALIZED.ordinal());
    }

    private static void advance(long ms) {
        // Runs every main-looper task that falls due within ms while moving the scheduler clock,
        // so 1000 is exactly one countdown tick.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int background(View view) {
        // Gives the resource id the view's background was inflated from, so a test can compare it
        // with R.drawable ids.
        return Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The coin count is drawn as one ImageSpan per character. The assert checks that every
     * character has its span before the plain digits are returned; 123 coins give three spans and
     * "123".
     */
    private static String digits(LotteryActivity l) {
        CharSequence text = l.coinText.getText();
        ImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
        assertEquals(text.length(), spans.length);
        return text.toString();
    }

    @Test
    public void openFromEditorShowsCoinsProgressAndCountdown() {
        PrefsUtil.putInt(ctx, "coin", 123);
        PrefsUtil.putInt(ctx, "process", 40);
        Intent intent = new Intent().putExtra("key", "create");
        MengActivity1 editor = AppTestSupport.start(MengActivity1.class, intent);
        AppTestSupport.idleUntil(() -> editor.viewPager.getAdapter() != null);
        editor.findViewById(R.id.lottery_btn).performClick();
        Intent next = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(LotteryActivity.class.getName(), next.getComponent().getClassName());
        // A free draw 150000 ms ago leaves 450000 ms of the 10-minute wait, shown as 00:07:30. The
        // regex also accepts 07:2x because some seconds may tick away before the text is read.
        PrefsUtil.putLong(ctx, "preClickTime2", System.currentTimeMillis() - 150000);

        LotteryActivity lottery = AppTestSupport.start(LotteryActivity.class, next);
        assertEquals("123", digits(lottery));
        assertEquals(40, lottery.progressView.getProgress());
        assertFalse(lottery.freeReady);
        assertTrue(lottery.freeTimer.getText().toString(),
                lottery.freeTimer.getText().toString().matches("00:07:(2\\d|30) free"));
        assertEquals(R.drawable.lottery_free_wait, background(lottery.freeButton));

        // the countdown runs out: the next tick makes the free button ready
        PrefsUtil.putLong(ctx, "preClickTime2", System.currentTimeMillis() - 600001);
        advance(1000);
        assertTrue(lottery.freeReady);
        assertEquals("", lottery.freeTimer.getText().toString());
        assertEquals(R.drawable.lottery_free_ready, background(lottery.freeButton));
    }

    @Test
    public void freeDrawThenCoinsThenShop() {
        // No preClickTime2 is stored, so the free draw is ready at once.
        PrefsUtil.putInt(ctx, "coin", 5);
        LotteryActivity l = open();
        assertTrue(l.freeReady);
        assertEquals(R.drawable.lottery_free_ready, background(l.freeButton));

        l.freeButton.performClick();
        // The free click stamps preClickTime2 with the current time, which restarts the countdown
        // at 10:00, or 9:5x after a tick.
        assertTrue(System.currentTimeMillis() - PrefsUtil.getLong(ctx, "preClickTime2", 0) < 5000);
        assertFalse(l.freeReady);
        assertEquals(R.drawable.lottery_free_wait, background(l.freeButton));
        assertTrue(l.freeTimer.getText().toString().matches("00:(09:5\\d|10:00) free"));
        // Each draw adds 10 to "process". The free draw leaves the 5 coins untouched.
        assertEquals(10, PrefsUtil.getInt(ctx, "process", 0));
        assertEquals(10, l.progressView.getProgress());
        assertEquals(5, PrefsUtil.getInt(ctx, "coin", 0));
        assertTrue(l.playing);
        l.freeButton.performClick(); // ignored while the claw plays
        assertEquals(10, PrefsUtil.getInt(ctx, "process", 0));

        // Eight seconds is enough for the claw to finish, which clears playing.
        advance(8000);
        assertFalse(l.playing);
        // With the free draw spent, a click pays 3 coins (5 to 2) and adds another 10 to the
        // progress.
        l.freeButton.performClick();
        assertEquals(2, PrefsUtil.getInt(ctx, "coin", 0));
        assertEquals(20, PrefsUtil.getInt(ctx, "process", 0));
        AppTestSupport.idle();
        assertEquals("2", digits(l));

        advance(8000);
        // Two coins are fewer than the 3 a paid draw costs, so the click opens the billing shop
        // and neither draws nor changes the progress.
        l.freeButton.performClick();
        assertTrue(AppTestSupport.latestDialog() instanceof BillingDialog);
        assertEquals(20, PrefsUtil.getInt(ctx, "process", 0));
        assertFalse(l.playing);
    }

    @Test
    public void prizeRevealsAndPaysCoinsThenBonusDraw() {
        // At 90, the draw's +10 fills the bar to 100, which the end of the test expects to give a
        // bonus draw and reset to 0.
        PrefsUtil.putInt(ctx, "process", 90);
        LotteryActivity l = open();
        l.freeButton.performClick();
        // The scheduled task is kept so the test can read its prize and later tell it apart from
        // the bonus draw's task.
        Runnable draw = l.pendingTask;
        int prize = ((PrizePopupTask) draw).prize;
        assertTrue(l.topAnimation.isRunning());
        assertTrue(l.bottomAnimation.isRunning());

        // After 3 s the top animation has stopped, and the coin popup shows with the window dimmed
        // to alpha 0.7.
        advance(3000);
        assertFalse(l.topAnimation.isRunning());
        assertTrue(l.coinPopup.isShowing());
        assertEquals(0.7f, l.getWindow().getAttributes().alpha, 0.001f);
        advance(3000);
        assertTrue(l.coinPopup.popupImage.getBackground() instanceof AnimationDrawable);
        // After 1.2 s more, the popup is gone, the dim is undone and the prize dialog shows the
        // image prize_<prize>.
        advance(1200);
        assertFalse(l.coinPopup.isShowing());
        assertEquals(1f, l.getWindow().getAttributes().alpha, 0.001f);
        Dialog dialog = AppTestSupport.latestDialog();
        assertTrue(dialog instanceof PrizeDialog);
        String name = l.getResources().getResourceEntryName(((PrizeDialog) dialog).imageRes);
        assertEquals("prize_" + prize, name);

        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        assertTrue(l.coinAnimation.isRunning());
        // The coins are paid one at a time, so the wait ends only when preferences, events and
        // text all show the prize. Each step posts an event; the last one carries the total and
        // the activity's class string as its source.
        AppTestSupport.idleUntil(() -> PrefsUtil.getInt(ctx, "coin", 0) == prize && events.size() == prize
                && l.coinText.getText().toString().equals("" + prize));
        assertEquals("" + prize, digits(l));
        CoinUpdateEvent last = events.get(prize - 1);
        assertEquals(prize, last.coins);
        assertEquals(LotteryActivity.class.toString(), last.source);
        // the full bar gave a bonus draw and reset
        assertEquals(0, PrefsUtil.getInt(ctx, "process", -1));
        assertEquals(0, l.progressView.getProgress());
        assertTrue(l.playing);
        assertTrue(l.pendingTask != draw && l.topAnimation.isRunning());
    }

    @Test
    public void adButtonDrawsAfterRewardedAd() {
        // With consent stored, the rewarded ad is loaded by the time the activity is open.
        consent();
        LotteryActivity l = open();
        assertTrue(l.rewardedVideoAd.isLoaded());
        l.adButton.performClick();
        AppTestSupport.idle();
        assertTrue(l.playing);
        // The watched ad gives a normal draw, so progress rises by 10, the same as a free draw.
        assertEquals(10, PrefsUtil.getInt(ctx, "process", 0));
        assertTrue(l.adTracker.rewardedGotTime > 0);
        assertTrue(l.adTracker.closeTime > 0);
        // The newest AdsDataSupport row (highest id) is the one this ad wrote: operation name
        // BtnFreeAD, type 3, with a close time set.
        List<AdsDataSupport> rows = LitePal.order("id desc").find(AdsDataSupport.class);
        assertEquals("BtnFreeAD", rows.get(0).getmAdOPNamelStr());
        assertEquals(3, rows.get(0).getmAdtype());
        assertTrue(rows.get(0).getmAdCloseTime() > 0);
    }

    @Test
    public void withoutConsentAdButtonOnlyTellsAndShopHidesAd() {
        LotteryActivity l = open();
        l.adButton.performClick();
        AppTestSupport.idle();
        assertFalse(l.playing);
        assertEquals(0, PrefsUtil.getInt(ctx, "process", 0));
        // Without consent no ad is loaded, so the button shows the no_ad_ready toast and does not
        // draw.
        assertEquals(l.getString(R.string.no_ad_ready), ShadowToast.getTextOfLatestToast());
        l.coinLayout.performClick();
        assertEquals(View.GONE, AppTestSupport.latestDialog().findViewById(R.id.shop_ad).getVisibility());
    }

    @Test
    public void shopSellsCoinsAdCoinsAndOptionsDialog() {
        consent();
        LotteryActivity l = open();
        l.coinLayout.performClick();
        Dialog shop = AppTestSupport.latestDialog();
        assertTrue(shop instanceof BillingDialog);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_ad).getVisibility());

        // The test billing answers this purchase as unpaid, so no coins are added.
        AppTestSupport.clickInDialog(R.id.shop_bt1); // the store answers unpaid
        assertEquals(0, PrefsUtil.getInt(ctx, "coin", 0));
        // A completed coins20 purchase adds 20 coins and posts an event whose source is "Lott".
        GoogleBillingUtil.completePurchaseForTest(l, "coins20");
        AppTestSupport.idleUntil(() -> PrefsUtil.getInt(ctx, "coin", 0) == 20);
        assertEquals("Lott", events.get(0).source);
        assertEquals(20, events.get(0).coins);
        // The shop's ad entry pays 3 coins, taking 20 to 23.
        AppTestSupport.clickInDialog(R.id.shop_ad);
        AppTestSupport.idleUntil(() -> PrefsUtil.getInt(ctx, "coin", 0) == 23
                && l.coinText.getText().toString().equals("23"));
        assertEquals("23", digits(l));

        // The shop button opens the OptionsDialog, not the billing shop; that opens from
        // coinLayout.
        l.shopButton.performClick();
        assertTrue(AppTestSupport.latestDialog() instanceof OptionsDialog);
    }

    @Test
    public void backButtonAndKeyCloseAfterInterstitial() {
        // Opened before consent() is called, so no interstitial is loaded and the back button
        // finishes at once.
        LotteryActivity noAds = open();
        noAds.backButton.performClick();
        assertTrue(noAds.isFinishing());

        consent();
        LotteryActivity l = open();
        assertTrue(l.interstitialAd.isLoaded());
        // With an interstitial loaded, the back key first shows the ad. The activity finishes only
        // after the looper runs the ad's close, which also sets the tracker's close time.
        l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(l.isFinishing());
        AppTestSupport.idle();
        assertTrue(l.isFinishing());
        assertTrue(l.interstitialTracker.closeTime > 0);
    }
}
