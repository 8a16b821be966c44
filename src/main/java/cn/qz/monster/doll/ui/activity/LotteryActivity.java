/*
 * Runs the claw-machine lottery screen. A spin is paid for with a free turn every ten minutes,
 * with three stored coins, or with a rewarded video, and using the free button or watching an ad
 * adds ten to a progress bar. A spin plays the claw and lamp animations, then hands off to
 * PrizePopupTask, which chains PopupAnimationTask, RewardDialogTask and
 * RewardDialogDismissListener through delayed posts that reach back into this activity's public
 * fields. Balance, progress and the last free-turn time live in preferences under "coin",
 * "process" and "preClickTime2", and balance changes are broadcast as CoinUpdateEvent.
 */
package cn.qz.monster.doll.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.sdk.core.config.AdsConfigHolder;
import lib.doll.app.core.listener.BillingListener;
import lib.doll.app.core.event.CoinUpdateEvent;
import lib.doll.app.core.ui.dialog.BillingDialog;
import lib.doll.app.core.ui.dialog.OptionsDialog;
import app.doll.lib.core.util.AppUtil;
import lib.app.game.core.util.PrefsUtil;
import lib.app.game.core.util.PrizePicker;
import app.ads.tracking.AdEventTracker;
import app.ads.tracking.AdsUtil;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.base.BaseActivity;
import cn.qz.monster.doll.ui.view.ProgressImgView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tjbaobao.gitee.billing.GoogleBillingUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LotteryActivity extends BaseActivity implements View.OnClickListener, RewardedVideoAdListener {
    public ImageView adButton;
    public AdEventTracker adTracker;
    public GoogleBillingUtil billingUtil;
    public BillingListener billingListener;
    public AnimationDrawable bottomAnimation;
    public ImageView backButton;
    public ImageView clawView;
    /**
     * Read from the "coin" preference in onCreate only to draw the starting balance. Later balance
     * changes go straight through preferences.
     */
    public float coinCount = 0.0F;
    public LinearLayout coinLayout;
    public CoinPopup coinPopup;
    public TextView coinText;
    public AnimationDrawable coinAnimation;
    public Chronometer freeTimer;
    public ImageView freeButton;
    public ImageView lampView;
    public Animation popupAnimation;
    /**
     * Reward to grant when a rewarded video closes. A negative value means a spin; zero or more is
     * the number of coins that playCoinAnimation pays out.
     */
    public int pendingCoins=0;
    /**
     * The delayed PrizePopupTask of the latest spin, kept so onDestroy can remove it before it
     * touches a destroyed activity.
     */
    public Runnable pendingTask;
    public ProgressImgView progressView;
    public PrizePicker prizePicker = new PrizePicker();
    /**
     * True while the free turn may be used. startFreeTimer and the free button keep it in step
     * with the ten-minute cooldown.
     */
    public Boolean freeReady=true;
    /**
     * Set by playPrizeAnimation and cleared by RewardDialogTask. While it is true, the free and ad
     * buttons ignore clicks.
     */
    public Boolean playing=false;
    public ImageView shopButton;
    /**
     * Set only in onRewarded and cleared on open and on close, so a closed video grants its reward
     * only if that viewing earned it.
     */
    public boolean rewardPending=false;
    public int soundId;
    public Boolean songFlag=false;
    public AnimationDrawable topAnimation;
    public int tickCount=0;
    public int progressValue;

    /**
     * Transparent, non-focusable popup that holds the prize image. PrizePopupTask makes a new one
     * for every spin.
     */
    public class CoinPopup extends PopupWindow {
        public ImageView popupImage;

        public CoinPopup(Context context) {
            super(context);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(false);
            setFocusable(false);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = LayoutInflater.from(context).inflate(R.layout.coin_popup, null, false);
            this.popupImage = (ImageView) view.findViewById(R.id.coinimg);
            setContentView(view);
        }
    }


    /**
     * Adds ticks coins one at a time over about one second. The timer fires every 1000 / ticks ms,
     * and each run adds one coin to the stored balance, redraws it and broadcasts it. For ticks =
     * 5 the period is 200 ms; the fifth run sees tickCount reach 5, restores the still background
     * and cancels the timer, and still adds its coin, so exactly five coins are added.
     */
    public final void playCoinAnimation(final int ticks) {
        this.coinLayout.setBackgroundResource(R.drawable.coin_layout_animation);
        this.coinAnimation = (AnimationDrawable) this.coinLayout.getBackground();
        this.coinAnimation.start();
        this.tickCount = 0;
        int interval = 1000 / ticks;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread, so view changes go through post. showCoinText
                // posts its own update.
                LotteryActivity.this.tickCount++;
                if (LotteryActivity.this.tickCount >= ticks) {
                    LotteryActivity.this.coinLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            LotteryActivity.this.coinLayout.setBackgroundResource(R.mipmap.coin_layout_still);
                        }
                    });
                    LotteryActivity.this.coinAnimation.stop();
                    timer.cancel();
                }
                // The stored balance is reread on every tick, so coins changed elsewhere in the
                // meantime are kept.
                int currentCoins = PrefsUtil.getInt(LotteryActivity.this, "coin", 0) + 1;
                PrefsUtil.putInt(LotteryActivity.this, "coin", currentCoins);
                LotteryActivity.this.showCoinText("" + currentCoins , LotteryActivity.this.coinText);
                // The source is this class's name, which onEvent here ignores, so only other
                // subscribers react to it.
                EventBus.getDefault().post(new CoinUpdateEvent(LotteryActivity.class.toString(), currentCoins));
            }
        }, interval, interval);
        // The sound plays once for the whole run, not once per coin.
        AppUtil.playOnce(LotteryActivity.this, R.raw.coin_sound);
    }

    /**
     * Sets the free button from the time since the last free turn, stored under "preClickTime2".
     * At ten minutes or more the turn is ready at once; otherwise a Chronometer ticks each second
     * and shows the time left. Because the click time is stored, the countdown resumes when the
     * screen is reopened.
     */
    public final void startFreeTimer() {
        int spaceTime = 60 * 10 * 1000;
        long timeC = (System.currentTimeMillis() - PrefsUtil.getLong(getApplicationContext(), "preClickTime2", 0));
        // A negative gap, such as after the device clock moves back, is treated as ready.
        if (timeC >= spaceTime || timeC < 0) {
            this.freeButton.setBackgroundResource(R.drawable.lottery_free_ready);
            this.freeTimer.setText("");
            this.freeReady = true;
            return;
        }
        this.freeButton.setBackgroundResource(R.drawable.lottery_free_wait);
        this.freeReady = false;
        this.freeTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long t2 = (System.currentTimeMillis() - PrefsUtil.getLong(LotteryActivity.this.getApplicationContext(), "preClickTime2", 0));
                // Example: a turn taken four minutes ago leaves 600000 - 240000 = 360000 ms to
                // show. Once the gap reaches ten minutes, the chronometer stops and the turn
                // becomes ready.
                if (t2 < 60 * 10 * 1000) {
                    chronometer.setText("00:" + AppUtil.formatTime(60 * 10 * 1000 - t2) + " free");
                    return;
                }
                chronometer.stop();
                LotteryActivity.this.freeButton.setBackgroundResource(R.drawable.lottery_free_ready);
                LotteryActivity.this.freeTimer.setText("");
                LotteryActivity.this.freeReady = true;
            }
        });
        // The format, base and start only drive the tick callbacks. The visible text is set by the
        // listener above.
        this.freeTimer.setFormat("%s");
        this.freeTimer.setBase(SystemClock.elapsedRealtime());
        this.freeTimer.start();
    }

    /**
     * Starts one spin: it blocks the free and ad buttons, runs the claw and lamp frame animations,
     * and after 3000 ms posts PrizePopupTask with the already picked prize. The task and both
     * animations are kept in fields so later steps and onDestroy can stop them.
     */
    public final void playPrizeAnimation(int prize) {
        this.playing = true;
        this.clawView.setBackgroundResource(R.drawable.claw_animation);
        this.topAnimation = (AnimationDrawable) this.clawView.getBackground();
        this.topAnimation.start();
        this.lampView.setBackgroundResource(R.drawable.lamp_animation);
        this.bottomAnimation = (AnimationDrawable) this.lampView.getBackground();
        this.bottomAnimation.start();
        PrizePopupTask prizePopupTask = new PrizePopupTask(this, prize);
        this.pendingTask = prizePopupTask;
        this.lampView.postDelayed(prizePopupTask, 3000);
    }

    // Draws each digit of the text with its coin digit image.
    public final void showCoinText(CharSequence ss,TextView textView)
    {
        // Each digit is matched separately, and every match gets an ImageSpan over that one
        // character; characters other than 0 to 9 stay as text. For "105", the spans for 1, 0 and
        // 5 cover positions 0, 1 and 2.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ss);
        final String[] c = { "0","1","2","3","4","5","6","7","8","9"};
        final int[] coinIds = {R.mipmap.coin_digit_0, R.mipmap.coin_digit_1, R.mipmap.coin_digit_2,
                               R.mipmap.coin_digit_3, R.mipmap.coin_digit_4, R.mipmap.coin_digit_5,
                               R.mipmap.coin_digit_6, R.mipmap.coin_digit_7, R.mipmap.coin_digit_8,
                               R.mipmap.coin_digit_9
                              };
        int i =0;
        while (i < 10) {
            Matcher matcher = Pattern.compile(c[i]).matcher(ss);
            while (matcher.find()) {
                spannableStringBuilder.setSpan(new ImageSpan(this, coinIds[i]), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i++;
        }
        // The text is set through post, so this method may be called from the coin timer's thread.
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(spannableStringBuilder);
            }
        });
    }

    /**
     * Keeps the ad state in step with AdsUtil. When rewarded ads are not allowed, it drops the ad
     * and clears showUnLockFirstCurrent, which showRewardedAd reads as needing a fresh setup.
     * Otherwise it gets the rewarded ad instance, starts a load and makes this activity its
     * listener.
     */
    public final void loadRewardedAd() {
        if (!AdsUtil.isRewardedAdsAllowed(this)) {
            this.showUnLockFirstCurrent = false;
            this.rewardedVideoAd = null;
            return;
        }
        this.showUnLockFirstCurrent = true;
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedVideoAd();
        this.rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    /**
     * Records what to grant in pendingCoins, then shows the ad only when ads are allowed, an ad is
     * loaded and the setup flag is set. Every other case shows a no-ad toast after repairing the
     * state: a full setup when the ad or flag is missing, just a new load when the ad exists but
     * is not loaded, or a reset when ads are not allowed.
     */
    public final void showRewardedAd(int coins) {
        this.pendingCoins = coins;
        if ((AdsUtil.isRewardedAdsAllowed(this) && this.rewardedVideoAd != null && this.rewardedVideoAd.isLoaded())) {
            if (this.rewardedVideoAd.isLoaded()) {
                if (AdsUtil.isRewardedAdsAllowed(this) && this.showUnLockFirstCurrent) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("OP_ACT", "" + getLocalClassName());
                    // The tracking name tells the callers apart: -1 comes from the ad button, 3
                    // from the shop dialog's ad button.
                    params.put("OP_NAME", pendingCoins < 0 ? "BtnFreeAD" : "ShopFree3");
                    params.put("OP_DETAIL", "coins:" + pendingCoins);
                    params.put("ADS_TYPE", "Rewarded");
                    this.adTracker.updateParams(params);
                    this.rewardedVideoAd.show();
                    return;
                }
                if (!this.showUnLockFirstCurrent) {
                    loadRewardedAd();
                }
                Toast.makeText(getApplicationContext(), getString(R.string.no_ad_ready), Toast.LENGTH_LONG).show();
            }
        } else if (AdsUtil.isRewardedAdsAllowed(this)) {
            RewardedVideoAd rewardedVideoAd = this.rewardedVideoAd;
            if (rewardedVideoAd == null || !this.showUnLockFirstCurrent) {
                loadRewardedAd();
            } else if (!rewardedVideoAd.isLoaded()) {
                loadRewardedVideoAd();
            }
            Toast.makeText(getApplicationContext(), getString(R.string.no_ad_ready), Toast.LENGTH_LONG).show();
        } else {
            this.showUnLockFirstCurrent = false;
            this.rewardedVideoAd = null;
            Toast.makeText(getApplicationContext(), getString(R.string.no_ad_ready), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Every click plays the click sound first, subject to songFlag.
        playSound(this.songFlag, this.soundId);
        switch (view.getId()) {
            case R.id.coin2adbtn:
                // Ignored during a spin. The -1 makes the closed video start a spin instead of
                // paying coins.
                if (!this.playing) {
                    showRewardedAd(-1);
                    return;
                }
                return;
            default:
                return;
            case R.id.backBtn2:
                // The activity finishes only from the interstitial's close callback.
                showInterstitialAd(this,null,8888,2.0, 2.0,new AdsConfigHolder() {
                    @Override
                    public void onAdClosed() {
                        LotteryActivity.this.finish();
                    }
                },"UI_Back_Btn","");
                return;
            case R.id.coin2btn:
                showShopDialog();
                return;
            case R.id.coin2freebtn:
                // A spin uses the free turn when it is ready and otherwise costs three coins; with
                // fewer than three coins the shop opens instead. For example, a balance of 7
                // becomes 4 and is broadcast.
                if (!this.playing) {
                    int currentCoins = PrefsUtil.getInt(this, "coin", 0);
                    if (this.freeReady) {
                        this.freeReady = false;
                        this.freeButton.setBackgroundResource(R.drawable.lottery_free_wait);
                        // Storing the click time first makes startFreeTimer count the ten minutes
                        // from now.
                        PrefsUtil.putLong(this, "preClickTime2", System.currentTimeMillis());
                        startFreeTimer();
                    } else if (currentCoins < 3) {
                        showShopDialog();
                        return;
                    } else {
                        int coins = PrefsUtil.getInt(this, "coin", 0) - 3;
                        PrefsUtil.putInt(this, "coin", coins);
                        this.coinText.setText("" + coins);
                        showCoinText("" + coins,this.coinText);
                        EventBus.getDefault().post(new CoinUpdateEvent(LotteryActivity.class.toString(), coins));
                    }
                    // Each spin adds 10 to the stored progress with no cap here.
                    // RewardDialogDismissListener resets it and grants an extra spin once it
                    // reaches 100 or more, so from 90 this spin reaches 100.
                    int progress = PrefsUtil.getInt(this, "process", 0) + 10;
                    this.progressValue = progress;
                    this.progressView.setProgress(progress);
                    PrefsUtil.putInt(this, "process", this.progressValue);
                    playPrizeAnimation(this.prizePicker.pick());
                    return;
                }
                return;
            case R.id.shopBtn2: {
                OptionsDialog optionsDialog = new OptionsDialog(this);
                optionsDialog.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LotteryActivity.this.playSound(LotteryActivity.this.songFlag, LotteryActivity.this.soundId);
                    }
                };
                optionsDialog.show();
                return;
            }
        }
    }

    /**
     * Subscribes to coin events, loads the click sound and binds the buttons. It then draws the
     * stored balance and progress, sets up the rewarded ad from a cleared state, and resumes any
     * free-turn countdown.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_lottery);
        EventBus.getDefault().register(this);
        this.soundId = this.soundPool.load(this, R.raw.open_sound, 1);
        this.songFlag = getSharedPreferences("ANDROID_UTIL_CODE", MODE_PRIVATE).getBoolean("clickIsSong", true);
        this.backButton = (ImageView) bindClickView(R.id.backBtn2, true);
        this.coinLayout = (LinearLayout) bindClickView(R.id.coin2btn, true);
        this.coinText = (TextView) findViewById(R.id.coin2text);
        this.shopButton = (ImageView) bindClickView(R.id.shopBtn2, true);
        this.clawView = (ImageView) findViewById(R.id.qzmview2);
        this.lampView = (ImageView) findViewById(R.id.bottomview2);
        this.progressView = (ProgressImgView) findViewById(R.id.pvicon);
        this.freeButton = (ImageView) bindClickView(R.id.coin2freebtn, true);
        this.adButton = (ImageView) bindClickView(R.id.coin2adbtn, true);
        this.freeTimer = (Chronometer) findViewById(R.id.timetext);
        this.coinCount = PrefsUtil.getInt(this, "coin", 0);
        this.progressView.setProgress(PrefsUtil.getInt(this, "process", 0));
        showCoinText((int) coinCount +"",coinText);
        this.rewardedVideoAd = null;
        this.showUnLockFirstCurrent = false;
        initAdTracking(this, "OP_NAME", "OP_DETAIL");
        loadRewardedAd();
        int progress = PrefsUtil.getInt(this, "process", 0);
        this.progressView.setProgress(progress);
        startFreeTimer();
    }

    /**
     * Unsubscribes and removes the pending prize popup post so it cannot run after the screen is
     * gone. It then stops the spin animations and releases billing if the shop was ever opened.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Runnable runnable = this.pendingTask;
        if (runnable != null) {
            this.lampView.removeCallbacks(runnable);
        }
        AnimationDrawable animationDrawable = this.bottomAnimation;
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        AnimationDrawable animationDrawable2 = this.topAnimation;
        if (animationDrawable2 != null) {
            animationDrawable2.stop();
        }
        if (this.billingUtil != null) {
            this.billingUtil.onDestroy(this);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread and ignores events this class posted. Events whose source is "Lott",
     * the string this screen gives its BillingListener, play the coin animation and so add
     * event.coins coins one by one; any other source only redraws the count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CoinUpdateEvent event) {
        if (!LotteryActivity.class.toString().equals(event.source)) {
           if (event.source.equals("Lott"))
           {
               playCoinAnimation(event.coins);
           }else {
               showCoinText("" + event.coins, coinText);
           }
        }
    }

    /**
     * The back key is consumed, and the screen closes only from the interstitial's close callback.
     * Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.e("111111", "111111111");
        Log.e("222222", "222222222");

        Log.e("333333", "333333333");
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        Log.e("444444", "444444444");
        showInterstitialAd(this,null,8888,2.0, 2.0,new AdsConfigHolder(){
            @Override
            public void onAdClosed()
            {

                LotteryActivity.this.finish();
            }
        },"KeyCode_Back","");
        return true;
    }

    @Override
    public void onPause() {
        // The rewarded ad, when one exists, is paused and resumed along with the activity.
        RewardedVideoAd rewardedVideoAd = this.rewardedVideoAd;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        RewardedVideoAd rewardedVideoAd = this.rewardedVideoAd;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
    }

    /**
     * Raises progress by 10 for a watched video. The first value, which wraps past 100 to 0, is
     * replaced at once by the stored "process" plus 10, and that is what is shown and saved; for
     * example, a stored 40 ends as 50. The payout waits for the close callback through
     * rewardPending.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        this.progressValue = this.progressView.getProgress() + 10;
        if (this.progressValue > 100) {
            this.progressValue = 0;
        }
        this.progressView.setProgress(this.progressValue);
        this.progressValue = PrefsUtil.getInt(this, "process", 0) + 10;
        this.progressView.setProgress(this.progressValue);
        PrefsUtil.putInt(this, "process", this.progressValue);
        this.adTracker.markRewardedGotTime();
        this.rewardPending = true;
    }

    /**
     * Pays out only if onRewarded ran. A negative pendingCoins starts a spin with a freshly picked
     * prize; otherwise that many coins are added, for example 3 from the shop's ad button.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        this.adTracker.onAdClosed();
        if (this.rewardPending) {
            if (this.pendingCoins < 0) {
                playPrizeAnimation(this.prizePicker.pick());
            } else {
                playCoinAnimation(this.pendingCoins);
            }
        }
        this.rewardPending = false;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // No listener yet when the first load fails; it is made on the first load.
        if (this.adTracker != null) {
            this.adTracker.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        this.adTracker.onAdLeftApplication();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The tracker is made on the first successful load with placeholder names. showRewardedAd
        // replaces them with the real names before showing.
        if (this.adTracker == null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("OP_ACT", "" + getLocalClassName());
            params.put("OP_NAME", "OP_NAME");
            params.put("OP_DETAIL", "OP_DETAIL");
            params.put("ADS_TYPE", "Rewarded");
            this.adTracker = new AdEventTracker(params);
        }
        this.adTracker.onAdLoaded();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        this.adTracker.onAdOpened();
        // Clearing the flag here means only a reward earned during this viewing counts.
        this.rewardPending = false;
    }

    @Override
    public void onRewardedVideoCompleted() {
        this.adTracker.markRewardedCompletedTime();
    }

    @Override
    public void onRewardedVideoStarted() {
        this.adTracker.markRewardedStartedTime();
    }

    /**
     * Builds the billing helper once and reuses it; its listener carries "Lott", the source that
     * onEvent animates. The dialog is told whether a rewarded ad is loaded. Product buttons buy
     * the SKU at the position held in their tag, and the ad button asks for a video worth three
     * coins.
     */
    public final void showShopDialog() {
        if (this.billingUtil == null) {
            this.billingListener = new BillingListener("Lott");
            this.billingUtil = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(this, this.billingListener).build(this);
            this.billingListener.billingUtil = this.billingUtil;
        }
        BillingDialog shopDialog = new BillingDialog(this);
        shopDialog.adUnavailable = this.rewardedVideoAd == null || !this.rewardedVideoAd.isLoaded();
        shopDialog.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LotteryActivity.this.playSound(LotteryActivity.this.songFlag, LotteryActivity.this.soundId);
                switch (view.getId()) {
                    case R.id.shop_bt1:
                    case R.id.shop_bt2:
                    case R.id.shop_bt3:
                    case R.id.shop_bt4:
                    case R.id.shop_bt5:
                    case R.id.shop_super:
                        LotteryActivity.this.billingUtil.purchaseInApp(LotteryActivity.this, LotteryActivity.this.billingUtil.getInAppSkuByPosition((Integer) view.getTag()));
                        return;
                    case R.id.shop_ad:
                        LotteryActivity.this.showRewardedAd(3);
                        return;
                    default:
                        return;
                }
            }
        };
        shopDialog.show();
    }
}
