package cn.qz.monster.doll.base;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.HashMap;

import app.ads.sdk.core.config.AdsConfigHolder;
import app.ads.tracking.AdEventTracker;
import app.ads.tracking.AdsUtil;
import lib.doll.app.core.permission.PermissionHelper;

/**
 * Base of the app's screens: click binding and click sounds, the rewarded ad the screens share,
 * interstitials with their tracking, and the permission answers for PermissionHelper.
 */
public class BaseActivity extends FragmentActivity {
    /** Google's sample ad units, which serve test ads only. */
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /** Key of the flags the home screen clears at start ("2" appended for the second one). */
    public static final String flagKey = "showUnLockFirst";

    public RewardedVideoAd rewardedVideoAd;
    /** Whether this screen may show rewarded ads: true while rewardedVideoAd was got with ads allowed. */
    public boolean showUnLockFirstCurrent = false;
    /** Plays the screens' short sounds; created in onCreate, released by the screens that use it. */
    public SoundPool soundPool;
    /** The app's cache directory for pictures, ending with "/". */
    public String imageDir;
    /** Log path of the item last chosen in an editor, reported with a rewarded ad. */
    public String choiceLog;
    /** Title image of the colour picker the editors open; 0 for none. */
    public int rewardedDialogTitleRes;

    public InterstitialAd interstitialAd;
    /** Records the interstitial's showings; set up by initAdTracking. */
    public AdEventTracker interstitialTracker;
    /** What showInterstitialAd starts once the ad is over, and with which request code. */
    private Intent interstitialIntent;
    private int interstitialRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        imageDir = getCacheDir().getAbsolutePath() + "/";
    }

    /** Hands the answer to a permission request made through PermissionHelper to its callback. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Finds view id, makes this screen (a View.OnClickListener) its click listener and turns the
     * view's own click sound effect on or off; returns the view.
     */
    public View bindClickView(int id, Boolean soundEffects) {
        View view = findViewById(id);
        view.setOnClickListener((View.OnClickListener) this);
        view.setSoundEffectsEnabled(soundEffects);
        return view;
    }

    /** Plays soundId (loaded into soundPool) when enabled. */
    public void playSound(Boolean enabled, int soundId) {
        if (enabled) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    /** Starts loading rewardedVideoAd; its listener hears when it is ready. */
    public void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(REWARDED_AD_UNIT_ID);
    }

    public static void openActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    /** Opens target with string extras given as {key, value} pairs. */
    public static void launchWithExtras(Activity activity, Class<?> target, String[][] extras) {
        Intent intent = new Intent(activity, target);
        for (String[] extra : extras) {
            intent.putExtra(extra[0], extra[1]);
        }
        activity.startActivity(intent);
    }

    /**
     * Sets up this screen's interstitial, tracked under the operation opName / opDetail, and loads
     * it when interstitials are allowed.
     */
    public void initAdTracking(Activity activity, String opName, String opDetail) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("OP_ACT", activity.getLocalClassName());
        params.put("OP_NAME", opName);
        params.put("OP_DETAIL", opDetail);
        params.put("ADS_TYPE", "Interstitial");
        interstitialTracker = new AdEventTracker(params) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                afterInterstitial();
            }
        };
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.setAdListener(interstitialTracker);
        if (AdsUtil.isInterstitialAdsAllowed(activity)) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Shows the interstitial when one is loaded, interstitials are allowed and at least
     * showGapMinutes have passed since the last one showed and clickGapMinutes since the last one
     * was clicked. Once it is closed, or at once when none shows, intent (if any) is started for
     * result requestCode and holder.onAdClosed() runs.
     */
    public void showInterstitialAd(Activity activity, Intent intent, int requestCode, double showGapMinutes,
            double clickGapMinutes, AdsConfigHolder holder, String opName, String opDetail) {
        AdsUtil.adsConfig = holder;
        interstitialIntent = intent;
        interstitialRequestCode = requestCode;
        long now = System.currentTimeMillis();
        boolean due = now - AdsUtil.loadPreShowIntAdsTime(activity) >= showGapMinutes * 60000
                && now - AdsUtil.loadPreClickedIntAdsTime(activity) >= clickGapMinutes * 60000;
        if (interstitialAd != null && interstitialAd.isLoaded() && AdsUtil.isInterstitialAdsAllowed(activity) && due) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("OP_ACT", activity.getLocalClassName());
            params.put("OP_NAME", opName);
            params.put("OP_DETAIL", opDetail);
            params.put("ADS_TYPE", "Interstitial");
            interstitialTracker.updateParams(params);
            interstitialAd.show();
        } else {
            afterInterstitial();
        }
    }

    private void afterInterstitial() {
        AdsConfigHolder holder = AdsUtil.adsConfig;
        AdsUtil.adsConfig = null;
        if (interstitialIntent != null) {
            startActivityForResult(interstitialIntent, interstitialRequestCode);
            interstitialIntent = null;
        }
        if (holder != null) {
            holder.onAdClosed();
        }
    }
}
