/*
 * Drives the lottery screen and the two editors under Robolectric to check when interstitial and
 * rewarded ads may show, which AdsDataSupport rows a shown ad leaves in LitePal, and what the
 * close report posts. Ad events are stepped by hand: runOneTask lets the queued ad open, direct
 * calls on the trackers or listeners stand for clicks and leaving the app, and a full idle lets
 * the ad close. rows() reads the stored ads in id order. One test points the tracker at a local
 * socket, where answerOnePost catches the post on another thread and decodeForm and decode read it
 * back.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ads.tracking.AdEventTracker;
import app.ads.tracking.AdsUtil;
import cn.qz.monster.doll.bean.AdsDataSupport;
import cn.qz.monster.doll.ui.activity.LotteryActivity;
import cn.qz.monster.doll.ui.activity.MainActivity;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import cn.qz.monster.doll.ui.activity.MengActivity2;
import lib.app.game.core.util.PrefsUtil;

/** Ad gating, the AdsDataSupport rows of shown ads and the close report, driven through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {

    private Application app;
    /**
     * The report URL as it was before the test; reportUrl is static, so tearDown puts this back
     * for the tests that follow in the same JVM.
     */
    private String trackerUrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The ad flags and config are static, so each test starts from both kinds switched on and
        // no config, whatever an earlier test left behind.
        AdsUtil.adsEnabledInterstitial = true;
        AdsUtil.adsEnabledRewarded = true;
        AdsUtil.adsConfig = null;
        trackerUrl = AdEventTracker.reportUrl;
    }

    @After
    public void tearDown() {
        AdEventTracker.reportUrl = trackerUrl;
    }

    @Test
    public void gatingFollowsConsentFlagsAndAdFree() {
        // No screen has run yet, so no consent answer is stored, and neither kind is allowed even
        // with both flags on.
        assertFalse(AdsUtil.isInterstitialAdsAllowed(app));
        assertFalse(AdsUtil.isRewardedAdsAllowed(app));
        AppTestSupport.start(MainActivity.class, null); // the consent answer stores AdsStatus
        assertTrue(AdsUtil.isInterstitialAdsAllowed(app));
        assertTrue(AdsUtil.isRewardedAdsAllowed(app));
        // Each flag gates only its own kind: clearing the interstitial flag leaves rewarded ads
        // allowed.
        AdsUtil.adsEnabledInterstitial = false;
        assertFalse(AdsUtil.isInterstitialAdsAllowed(app));
        assertTrue(AdsUtil.isRewardedAdsAllowed(app));
        AdsUtil.adsEnabledRewarded = false;
        assertFalse(AdsUtil.isRewardedAdsAllowed(app));

        AdsUtil.adsEnabledInterstitial = true;
        AdsUtil.adsEnabledRewarded = true;
        // The AdsFree preference overrides both flags, which are set back on here so that only it
        // can be what blocks the ads.
        PrefsUtil.putBoolean(app, "AdsFree", true);
        assertFalse(AdsUtil.isInterstitialAdsAllowed(app));
        assertFalse(AdsUtil.isRewardedAdsAllowed(app));
        // An ad-free screen loads no ads, and its back button closes it at once.
        LotteryActivity lottery = AppTestSupport.start(LotteryActivity.class, null);
        assertNull(lottery.rewardedVideoAd);
        assertFalse(lottery.interstitialAd.isLoaded());
        lottery.findViewById(R.id.backBtn2).performClick();
        AppTestSupport.idle();
        assertTrue(lottery.isFinishing());
        // No ad was shown, so no row was stored.
        assertTrue(rows().isEmpty());
    }

    @Test
    public void lotteryBackInterstitialLeavesRowWithClicks() {
        // Storing AdsStatus directly skips the home screen's consent step; with this value ads
        // load on the lottery screen.
        PrefsUtil.putInt(app, "AdsStatus", 2);
        LotteryActivity lottery = AppTestSupport.start(LotteryActivity.class, null);
        lottery.findViewById(R.id.backBtn2).performClick();
        // runOneTask runs a single queued main-looper task, so the screen can be checked while the
        // ad is open; a full idle would also run the close.
        runOneTask(); // the ad opens
        assertFalse(lottery.isFinishing());
        for (int i = 0; i < 2; i++) { // the user clicks the ad twice, as the SDK reports it
            lottery.interstitialTracker.onAdClicked();
            lottery.interstitialTracker.onAdLeftApplication();
        }
        AppTestSupport.idle(); // and closes it
        assertTrue(lottery.isFinishing());

        List<AdsDataSupport> rows = rows();
        assertEquals(1, rows.size());
        AdsDataSupport row = rows.get(0);
        assertEquals(2, row.getmAdtype());
        assertEquals(1, row.getmAdLoadFlag());
        // The stored times must keep the order load, show, first click, last click, close.
        assertTrue(row.getmAdLoadTime() > 0 && row.getmAdShowTime() >= row.getmAdLoadTime());
        assertTrue(row.getmAdCloseTime() >= row.getmAdClickedTime());
        assertTrue(row.getmAdClickedTime() >= row.getmAdFirstClickedTime() && row.getmAdFirstClickedTime() >= row.getmAdShowTime());
        assertEquals(2, row.getmAdClickedNum()); // counted in onAdClicked only
        // Two clicks leave a single interval entry, digits followed by a comma.
        assertTrue(row.getmAdClickedIntervalStr(), row.getmAdClickedIntervalStr().matches("\\d+,"));
        assertEquals("ui.activity.LotteryActivity", row.getmAdActNameStr());
        assertEquals("UI_Back_Btn", row.getmAdOPNamelStr());
        // Both times are also kept in preferences, and the show time is what the two-minute rule
        // below is measured from.
        assertEquals(row.getmAdShowTime(), (long) AdsUtil.loadPreShowIntAdsTime(app));
        assertEquals(row.getmAdClickedTime(), (long) AdsUtil.loadPreClickedIntAdsTime(app));

        // Within two minutes of that showing the next back closes the screen without an ad.
        LotteryActivity again = AppTestSupport.start(LotteryActivity.class, null);
        again.findViewById(R.id.backBtn2).performClick();
        AppTestSupport.idle();
        assertTrue(again.isFinishing());
        // Still one row, because the second back press showed no ad.
        assertEquals(1, rows().size());
    }

    @Test
    public void lotteryAdButtonStoresAndReportsRewardedAd() throws Exception {
        // Port 0 lets the system pick a free port; the backlog is 1 and the socket is bound to
        // loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AdEventTracker.reportUrl = "http://127.0.0.1:" + server.getLocalPort() + "/api/action.php";
        // The socket is served on a pool thread so that this thread can drive the screen
        // meanwhile; form completes with the raw request body.
        CompletableFuture<String> form = CompletableFuture.supplyAsync(() -> answerOnePost(server));
        PrefsUtil.putInt(app, "AdsStatus", 2);
        LotteryActivity lottery = AppTestSupport.start(LotteryActivity.class, null);
        lottery.findViewById(R.id.coin2adbtn).performClick();
        runOneTask(); // the ad opens
        lottery.onRewardedVideoAdLeftApplication(); // the user leaves the app through the ad
        AppTestSupport.idle(); // it plays to its reward and closes

        AdsDataSupport row = rows().get(0);
        assertEquals(3, row.getmAdtype());
        assertEquals(1, row.getmAdClickedNum()); // counted on leaving the app
        // A single click gives no gap between clicks, so the interval string stays empty.
        assertEquals("", row.getmAdClickedIntervalStr());
        assertEquals("BtnFreeAD", row.getmAdOPNamelStr());
        assertTrue(row.getmAdCloseTime() >= row.getmAdClickedTime() && row.getmAdClickedTime() >= row.getmAdShowTime());
        // Rewarded ads keep their show and click times under their own preference keys, apart from
        // the interstitial ones.
        assertEquals(row.getmAdClickedTime(), PrefsUtil.getLong(app, "preClickedRewardedAdsTime", -1));
        assertEquals(row.getmAdShowTime(), PrefsUtil.getLong(app, "preShowRewardedAdsTime", -1));

        // Waits at most ten seconds for the post; the server socket is closed only after the body
        // has arrived.
        Map<String, String> sent = decodeForm(form.get(10, TimeUnit.SECONDS));
        server.close();
        // Text fields arrive Base64-encoded and are decoded here, while the number fields below
        // are compared as plain digits.
        assertEquals("BtnFreeAD", decode(sent.get("OP_NAME")));
        assertEquals("coins:-1", decode(sent.get("OP_DETAIL")));
        assertEquals("Rewarded", decode(sent.get("ADS_TYPE")));
        assertEquals("ui.activity.LotteryActivity", decode(sent.get("OP_ACT")));
        assertEquals("cn.qz.monster.doll", decode(sent.get("PG_NAME")));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels + "", sent.get("WIDTH"));
        assertEquals(row.getmAdShowTime() + "", sent.get("ADS_SHOW_TIME"));
        assertEquals(row.getmAdClickedTime() + "", sent.get("ADS_CLICKED_TIME"));
        assertEquals(row.getmAdCloseTime() + "", sent.get("ADS_CLOSE_TIME"));
        assertEquals("1", sent.get("ADS_CLICKED_NUM"));
        // The reward time is only bounded below by the show time, since the test cannot know
        // exactly when the reward callback ran.
        assertTrue(Long.parseLong(sent.get("ADS_REWARDED_GET_REWARDED_TIME")) >= row.getmAdShowTime());

        // The same listener shows the next ad (after the draw it paid for), closed without a
        // click: no click is stored for it.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        lottery.findViewById(R.id.coin2adbtn).performClick(); // the first tap loads it
        AppTestSupport.idle();
        // The second tap shows the loaded ad, and idling lets it play and close with no click
        // event.
        lottery.findViewById(R.id.coin2adbtn).performClick();
        AppTestSupport.idle();
        AdsDataSupport second = rows().get(1);
        // A click time of 0 marks no click; the preference still holds the first ad's click time.
        assertEquals(0, second.getmAdClickedTime());
        assertEquals(row.getmAdClickedTime(), PrefsUtil.getLong(app, "preClickedRewardedAdsTime", -1));
    }

    /** A first rewarded load that fails, before any ad has loaded, leaves each screen running. */
    @Test
    public void firstRewardedLoadFailingLeavesTheScreensRunning() {
        // These screens are only created here, not started through AppTestSupport.start, so the
        // media info for MediaPlayer.create is supplied by hand.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // create() alone runs onCreate, so the failure below arrives before any ad has loaded,
        // while adTracker is still null.
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class).create().get();
        assertNull(lottery.adTracker);
        lottery.onRewardedVideoAdFailedToLoad(3);
        ActivityController<MengActivity1> face = Robolectric.buildActivity(MengActivity1.class).create();
        assertNull(face.get().adEventTracker);
        face.get().onRewardedVideoAdFailedToLoad(3);
        ActivityController<MengActivity2> scene = Robolectric.buildActivity(MengActivity2.class).create();
        assertNull(scene.get().adTracker);
        scene.get().onRewardedVideoAdFailedToLoad(3);
        // Both editors go on to load their pages.
        face.start().resume().visible();
        scene.start().resume().visible();
        // The wait ends once both editors have an adapter and MengActivity2 has records; it fails
        // after ten seconds if either screen stalled.
        AppTestSupport.idleUntil(() -> face.get().viewPager.getAdapter() != null
                && scene.get().viewPager.getAdapter() != null && !MengActivity2.senceRecords.isEmpty());
    }

    @Test
    public void decodeParamWithDecodingOff() {
        // With decoding off, an empty string and "0" both give an empty string, and any other text
        // comes back as given.
        assertEquals("", AdsUtil.decodeParam(app, ""));
        assertEquals("", AdsUtil.decodeParam(app, "0"));
        assertEquals("abc1", AdsUtil.decodeParam(app, "abc1"));
    }

    private static List<AdsDataSupport> rows() {
        // Ordering by id gives the rows in insert order, so index 0 is the first ad shown.
        return LitePal.order("id asc").find(AdsDataSupport.class);
    }

    private static void runOneTask() {
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static String decode(String base64) {
        // NO_WRAP expects the value without line breaks, and the bytes are read as UTF-8.
        return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Splits a URL-encoded form body into fields; the limit of 2 keeps any '=' inside a value, and
     * every pair must contain '='.
     */
    private static Map<String, String> decodeForm(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    /** Plays the tracker on this machine: takes one post, answers "ok" and returns the form body. */
    private static String answerOnePost(ServerSocket server) {
        // Blocks until the tracker connects; the socket is closed on return.
        try (Socket socket = server.accept()) {
            // ISO-8859-1 maps each byte to one char, so a body length counted in chars equals
            // Content-Length in bytes.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            int length = 0;
            // Reads lines up to the blank line that ends the headers, keeping only Content-Length;
            // the request line passes through this loop and is ignored.
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    // substring(15) drops the fifteen characters of "content-length:".
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            char[] body = new char[length];
            // read may return fewer chars than asked, so it loops until the whole body is in.
            for (int n = 0; n < length; ) {
                n += in.read(body, n, length - n);
            }
            OutputStream out = socket.getOutputStream();
            // A fixed 200 reply with a two-byte body and Connection: close, so the client has
            // nothing more to wait for.
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return new String(body);
        } catch (Exception e) {
            // Wrapped unchecked so it can run inside supplyAsync; form.get then throws with this
            // as its cause.
            throw new RuntimeException(e);
        }
    }
}
