/*
 * Hosts an editor in which the user picks image parts from tabbed grids, places them as layers on
 * a canvas view, recolors them, drags them onto a delete area, and saves, shares or restores the
 * arrangement. The static senceRecords list mirrors what faceView draws, so each place, color,
 * delete, reset, random or restore step updates both, and savePuzzle, onStop and restorePuzzle
 * persist or rebuild that list through PuzzleStorage. onCreate finds the views and then loads tab
 * configuration on a background thread, which posts view work back to the UI thread and applies
 * the launching intent last. A coin balance kept in PrefsUtil is spent on locked items and
 * refilled by a free gift every 15 minutes, purchases and rewarded video ads, whose callbacks read
 * the rewardCoins, pendingUnlock, giftRequested and rewardEarned fields set before an ad is shown.
 * EventBus events from other sources keep the sound flags, coin display and gift timer in step.
 */
package cn.qz.monster.doll.ui.activity;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import common.support.media.image.io.ImageFileUtil;

import lib.doll.app.core.model.ImageInfo;
import lib.doll.app.core.model.SenceRecord;
import lib.doll.app.core.model.TabConfig;
import app.doll.lib.core.event.ClickSoundEvent;
import lib.doll.app.core.event.CoinUpdateEvent;
import lib.doll.app.core.event.RefreshEvent;
import lib.doll.app.core.event.ResetTimerEvent;
import lib.doll.app.core.event.SoundSettingEvent;
import lib.doll.app.core.listener.BillingListener;
import lib.doll.app.core.listener.ScrollFlingListener;
import lib.doll.app.core.permission.PermissionHelper;
import lib.doll.app.core.ui.dialog.AdChoiceDialog;
import lib.doll.app.core.ui.dialog.BillingDialog;
import lib.doll.app.core.ui.dialog.CoinShortageDialog;
import lib.doll.app.core.ui.dialog.ColorPickDialog;
import lib.doll.app.core.ui.dialog.ItemPreviewDialog;
import lib.doll.app.core.ui.dialog.ItemUnlockDialog;
import lib.doll.app.core.ui.dialog.PhotoPickDialog;
import lib.doll.app.core.ui.dialog.PuzzleResetDialog;
import lib.doll.app.core.ui.dialog.OptionsDialog;
import dressup.app.core.module.ui.task.AddTabViewTask;
import dressup.app.core.module.ui.task.ArcMenuClickListener;
import dressup.app.core.module.ui.task.CoinShortageListener;
import dressup.app.core.module.ui.task.ColorPickCloseListener;
import dressup.app.core.module.ui.task.ColorPickListener;
import dressup.app.core.module.ui.task.ColorSwatchClickListener;
import lib.doll.app.core.ui.helper.ConfigRepository;
import dressup.app.core.module.ui.task.InitPagerTask;
import dressup.app.core.module.ui.task.ResetClickListener;
import dressup.app.core.module.ui.task.RewardCountdownTask;
import dressup.app.core.module.ui.task.SaveClickListener;
import dressup.app.core.module.ui.task.UnlockClickListener;
import app.doll.lib.core.util.AppUtil;
import lib.doll.app.core.util.DensityUtil;
import app.ads.sdk.core.util.DeviceUtil;
import lib.doll.app.core.util.ImageCache;
import lib.app.game.core.util.PrefsUtil;
import app.base.common.core.storage.PuzzleStorage;
import app.ads.tracking.AdEventTracker;
import app.ads.tracking.AdsUtil;

import cn.qz.monster.doll.base.BaseActivity;
import cn.qz.monster.doll.bean.UnLock2DataSupport;
import cn.qz.monster.doll.gson.ConfigTabFromData;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.adapter.PuzzleViewAdapter;
import cn.qz.monster.doll.ui.adapter.ViewPageAdapter;
import cn.qz.monster.doll.ui.fragment.ImageViewFragment;
import cn.qz.monster.doll.ui.view.capricorn.ArcMenu;
import cn.qz.monster.doll.ui.view.faceview.FaceChangView;
import cn.qz.monster.doll.ui.view.faceview.FaceChangViewAll;
import cn.qz.monster.doll.ui.view.faceview.FaceDateView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.plattysoft.leonids.ParticleSystem;
import com.tjbaobao.gitee.billing.GoogleBillingUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import cn.qz.monster.doll.R;

public class MengActivity2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, RewardedVideoAdListener, View.OnTouchListener {

    /**
     * Static, so every instance shares it; holds one record per placed part in placement order,
     * with position 0 used for the background, and onDestroy empties it while a failed restore
     * replaces it.
     */
    public static          ArrayList<SenceRecord>             senceRecords = new ArrayList<>();
    public                 LinearLayout                       rootLayout;
    public                 GoogleBillingUtil                  billing;
    public                 BillingListener                    billingListener;
    public                 AdEventTracker                     adTracker;
    public                 MediaPlayer                        bgMusic;
    public                 Chronometer                        freeTimer;
    public                 TextView                           coinText;
    public                 HorizontalScrollView               tabScroll;
    public                 FaceChangViewAll                   faceView;
    public                 ArcMenu                            arcMenu;
    /**
     * Indexed by tab; each icon gets the view id 3000 plus its index, which lets onClick and
     * onPageSelected map between icons and pager pages.
     */
    public                 ImageView[]                        tabIcons;
    public                 ImageView                          colorToggleButton;
    public                 ImageView                          canvasView;
    public                 LinearLayout                       mainPanel;
    public                 LinearLayout                       colorPanel;
    public                 PuzzleViewAdapter                  colorAdapter;
    public                 GridView                           colorGrid;
    /**
     * Rebuilt from the current page's color configuration each time the color panel opens.
     */
    public                 ImageView[]                        colorIcons;
    public                 ViewPager                          viewPager;
    public                 ViewPageAdapter                    pageAdapter;
    /**
     * Parallel to layerTabs: entry i lists the candidate items of a layer and layerTabs holds its
     * tab; both are filled by configRepo.loadTabs and read by randomBtn.
     */
    public                 ArrayList<ArrayList<DataNode>>     layerData      = new ArrayList<>();
    public                 ArrayList<Integer>                 layerTabs      = new ArrayList<>();
    public                 ArrayList<TabConfig>               tabConfigs     = new ArrayList<>();
    /**
     * The default layout that resetBtn places, filled by configRepo.loadTabs.
     */
    public                 ArrayList<ConfigTabFromData.ItemsBean.DefBean> defItems = new ArrayList<>();
    /**
     * Each entry is a deep copy of senceRecords taken before a grid tap in onItemClick; reset,
     * random and restore empty it.
     */
    public                 ArrayList<ArrayList<SenceRecord>>  undoStack      = new ArrayList<>();
    public                 ArrayList<ArrayList<SenceRecord>>  redoStack      = new ArrayList<>();
    public                 ConfigRepository                   configRepo;
    public                 ImageView                          shopButton;
    public                 ImageView                          freeButton;
    public                 AnimationDrawable                  coinAnimation;
    public                 AnimationDrawable                  hintAnimation;
    public                 ImageView                          touchOverlay;
    /**
     * Whether the delete overlay currently shows its inside-area color, so onTouch repaints only
     * when the state changes.
     */
    public                 Boolean                            overlayHighlighted = false;
    /**
     * Set by a tab-icon tap so the next onPageSelected skips scrolling the tab strip; that call
     * clears it again.
     */
    public                 Boolean                            ignorePageChange   = false;
    public                 int                                tapSoundId;
    public                 int                                deleteSoundId;
    public                 int                                spareSoundId;
    public                 int                                dialogSoundId;
    public                 Boolean                            bgSoundOn          = false;
    public                 Boolean                            clickSoundOn       = false;
    /**
     * Delete-area bounds in window coordinates, measured in onWindowFocusChanged and tested
     * against raw touch coordinates in onTouch.
     */
    public                 RectF                              touchLocation      = new RectF();
    public                 Boolean                            loadedFromFile     = false;
    public                 String                             currentFile        = null;
    public                 Boolean                            fromPhoto          = false;
    /**
     * Tab whose icon currently shows the highlighted variant; onPageSelected restores its normal
     * icon before highlighting the new one.
     */
    public                 int                                lastPage           = 0;
    public                 int                                colorTabIndex      = 0;
    /**
     * Part positions the color panel acts on, taken from the first color tab when the panel opens;
     * swatch taps and color clears target these positions.
     */
    public                 List<Integer>                      defaultTips        = new ArrayList<>();
    /**
     * Lets handleIntent repeat a restore exactly once, after the pager's pending work, on the
     * first load.
     */
    public                 Boolean                            firstLoad          = true;
    public                 Random                             random             = new Random();
    /**
     * Current pager page, updated in onPageSelected; part taps, imports and canvas touches act on
     * this tab.
     */
    public                 int                                pageIndex          = 0;


    /**
     * Runs on a background thread started in onCreate. View changes are posted with runOnUiThread
     * (a view's post is safe off the UI thread only once the view is attached), and views must
     * already be found before this runs.
     */
    public static void loadActivityData(MengActivity2 activity) {
        // loadTabs fills defItems, layerData and layerTabs in place and returns the tab list,
        // which sizes tabIcons and the adapter below.
        activity.tabConfigs = activity.configRepo.loadTabs("config2.json", activity.defItems, activity.layerData, activity.layerTabs, true);

        // Tab Icons
        activity.tabIcons = new ImageView[activity.tabConfigs.size()];

        // Views are inflated without a parent here and attached on the UI thread by
        // AddTabViewTask.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        for (int tabIdx = 0; tabIdx < activity.tabConfigs.size(); tabIdx++) {
            View view = layoutInflater.inflate(R.layout.tab_item, null);
            view.setBackgroundColor(AppUtil.getColor(activity, R.color.tab_item_background));
            ImageView tabImg = (ImageView) view.findViewById(R.id.tab_icon);
            // Example: tab 2 gets id 3002, which onClick maps back with 3002 % 1000 = 2 and
            // onPageSelected finds again with 2 + 3000.
            tabImg.setId(tabIdx + 3000);
            tabImg.setTag(R.id.tag_tab_index, tabIdx);
            // Tab 0 starts selected, so its icon loads the "_p.png" variant that onPageSelected
            // later swaps for the plain one.
            tabImg.setImageBitmap(
                    tabIdx == 0
                            ? ImageFileUtil.loadBitmap(activity,
                            activity.tabConfigs.get(0).getLog().replace(".png", "_p.png"))
                            : ImageFileUtil.loadBitmap(activity, activity.tabConfigs.get(tabIdx).getLog())
            );
            activity.tabIcons[tabIdx] = tabImg;
            tabImg.setOnClickListener(activity);
            activity.runOnUiThread(new AddTabViewTask(activity, view));
        }

        // Names of unlocked items, newest first, read from the same LitePal records that
        // unlockCurrentItem saves.
        ArrayList<String> listUnLock = new ArrayList<>();
        List<UnLock2DataSupport> listAll = LitePal.order("unLockTime desc").find(UnLock2DataSupport.class);
        for (int i = 0; i < listAll.size(); i++) {
            listUnLock.add(listAll.get(i).getName());
        }

        activity.pageAdapter = new ViewPageAdapter(activity.getSupportFragmentManager(),
                activity, activity, activity.tabConfigs);
        activity.pageAdapter.setListUnLock(listUnLock);
        // The page listener is registered before InitPagerTask is posted, so page changes made
        // during pager setup reach onPageSelected.
        activity.viewPager.addOnPageChangeListener(activity);

        activity.runOnUiThread(new InitPagerTask(activity));

        // Runs last so the tab data and adapter exist; handleIntent posts its own work to the UI
        // thread.
        activity.handleIntent(activity.getIntent());
    }

    /**
     * Stores rewardCoins before anything else so the reward callbacks know what the ad pays for: 0
     * unlocks an item, 3 comes from the shop and 10 from the gift. Without an allowed, loaded ad
     * it asks for a reload and shows a toast instead.
     */
    public static void showRewardedAd(MengActivity2 activity, int rewardCoins) {
        activity.rewardCoins = rewardCoins;
        if (!AdsUtil.isRewardedAdsAllowed(activity) || activity.rewardedVideoAd == null
                || !activity.rewardedVideoAd.isLoaded()) {
            activity.reloadRewardAd();
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.no_ad_ready), Toast.LENGTH_LONG).show();
            return;
        }
        if (activity.rewardedVideoAd.isLoaded()) {
            if (AdsUtil.isRewardedAdsAllowed(activity) && activity.showUnLockFirstCurrent) {
                HashMap<String, String> adUserParams = new HashMap<String, String>();
                adUserParams.put("OP_ACT", "" + activity.getLocalClassName());
                // The operation name follows rewardCoins: 10 gives BtnGiftX2, 0 gives
                // M2UnlockedItem and any other amount, such as the shop's 3, gives ShopFree3; the
                // detail carries the item log for unlocks or the coin count otherwise.
                adUserParams.put("OP_NAME", "" + (activity.rewardCoins == 10 ? "BtnGiftX2"
                        : (activity.rewardCoins == 0 ? "M2UnlockedItem" : "ShopFree3")));
                if (activity.rewardCoins == 0) {
                    adUserParams.put("OP_DETAIL", "Item:" + activity.choiceLog);
                } else {
                    adUserParams.put("OP_DETAIL", "coins:" + activity.rewardCoins);
                }
                adUserParams.put("ADS_TYPE", "Rewarded");
                activity.adTracker.updateParams(adUserParams);
                activity.rewardedVideoAd.show();
            } else {
                // When the current instance was not obtained under the ads allowance, a fresh
                // instance is requested before the toast.
                if (!activity.showUnLockFirstCurrent) {
                    activity.initRewardAd();
                }
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.no_ad_ready), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void restorePuzzle(MengActivity2 activity, String fileName) {
        // History, drawn layers and records are all emptied first so the file's records become the
        // only content.
        activity.redoStack.clear();
        activity.undoStack.clear();
        activity.faceView.clear();

        senceRecords.clear();
        try {
            activity.loadedFromFile = true;
            activity.currentFile = fileName;

            senceRecords.clear();
            // Two passes follow: the first re-adds every layer, then positions are restored, and
            // only then are colors applied, because applyColors colors only parts faceView already
            // contains and otherwise shows the place-parts-first toast.
            ArrayList<SenceRecord> restoredRecords = (ArrayList<SenceRecord>) PuzzleStorage.getInstance(activity.getApplicationContext()).read(fileName);
            for (int idx = 0; idx < restoredRecords.size(); idx++) {
                SenceRecord record = restoredRecords.get(idx);
                int senceIndex = record.sencePos;
                List<Integer> colorTo = record.colorTo;
                // Records named "my_wp_add1" are not re-added; passed to addSenceEntry at position
                // 0 that name would create a blank image instead of a background.
                if (!"my_wp_add1".equals(record.Filename)) {
                    activity.addSenceEntry(record.Filename, record.colorFrom, record.sencePos, record.tabPos, record.time);
                }
            }
            activity.faceView.setMoveInfo(restoredRecords);
            for (int idx = 0; idx < restoredRecords.size(); idx++) {
                SenceRecord record = restoredRecords.get(idx);
                int senceIndex = record.sencePos;
                // Only records that carry both target colors and positions were recolored when
                // saved, so only those are colored again.
                if (record.colorTo != null && record.sences != null) {
                    activity.applyColors(record.colorTo, record.colorTos, record.colorFile, record.sences,
                            record.sencePos, record.tabPos, record.time);
                }
            }
        } catch (Exception restoreExc) {
            // Any failure, such as a missing file or a failed cast, swaps in an empty shared list
            // and falls back to the default layout through resetBtn.
            restoreExc.printStackTrace();
            senceRecords = new ArrayList<>();
            activity.resetBtn(null);
        }

        // Runs whether or not the read succeeded, so the grids mark whatever senceRecords holds
        // afterwards.
        activity.refreshTabFragment(activity.viewPager.getCurrentItem());
        activity.pageAdapter.setSelecteds(senceRecords);
    }

    public static void addBackgroundFromPath(MengActivity2 activity, String path) {
        activity.importBackground(path);
    }

    /**
     * Updates every record whose position is in sences and whose time equals the given placement
     * time; for example sences [5, 6] and time T update both parts placed at T but not a part at
     * position 5 placed at another time.
     */
    public final void applySenceColors(List<Integer> rgbColors, List<List<Integer>> colorTos,
            String colorFile, List<Integer> sences, long time) {
        for (int idx = 0; idx < senceRecords.size(); idx++) {
            if (sences.contains(senceRecords.get(idx).getSencePos())
                    && senceRecords.get(idx).getTime() == time) {
                senceRecords.get(idx).setColorTo(rgbColors);
                senceRecords.get(idx).setColorTos(colorTos);
                senceRecords.get(idx).setSences(sences);
                senceRecords.get(idx).setColorFile(colorFile);
                senceRecords.get(idx).setTime(time);
            }
        }
    }

    /**
     * Uses the placement time that faceView reports for its selected layer, so only parts of that
     * placement change color.
     */
    public void applyColorSelection(List<Integer> rgbColors, List<List<Integer>> colorTos,
            String colorFile, List<Integer> sences, int position, int tabIndex) {
        applyColors(rgbColors, colorTos, colorFile, sences, position, tabIndex,
                faceView.getClickOnDrawListPosTime());
    }

    /**
     * faceView is recolored first and the records after it; when faceView reports it does not
     * contain the positions, neither is changed and a toast asks the user to place parts first.
     */
    public void applyColors(List<Integer> rgbColors, List<List<Integer>> colorTos,
            String colorFile, List<Integer> sences, int position, int tabIndex, long time) {
        if (faceView.containsSences(sences)) {
            faceView.setColors(rgbColors, colorTos, colorFile, sences, position, tabIndex, time);
            applySenceColors(rgbColors, colorTos, colorFile, sences, time);
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.place_parts_first), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public final void showBillingDialog() {
        // The billing client is built on the first dialog open and kept for later ones; onDestroy
        // releases it.
        if (billing == null) {
            billingListener = new BillingListener("meng2");
            billing = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(this, billingListener)
                    .build(this);
            billingListener.billingUtil = billing;
        }
        BillingDialog billingDialog = new BillingDialog(this);
        // Uses the same conditions as the unlock dialog: the ad option is marked unavailable
        // unless an ad instance exists, is loaded, is allowed and was obtained under the
        // allowance.
        billingDialog.adUnavailable = rewardedVideoAd == null || !rewardedVideoAd.isLoaded() || !AdsUtil.isRewardedAdsAllowed(this) || !showUnLockFirstCurrent;
        billingDialog.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(clickSoundOn, tapSoundId);
                switch (view.getId()) {
                    case R.id.shop_bt1:
                    case R.id.shop_bt2:
                    case R.id.shop_bt3:
                    case R.id.shop_bt4:
                    case R.id.shop_bt5:
                    case R.id.shop_super:
                        // Each purchase button carries an Integer tag holding its SKU position,
                        // which is looked up in the billing client.
                        billing.purchaseInApp(MengActivity2.this, billing.getInAppSkuByPosition((Integer) view.getTag()));
                        return;
                    case R.id.shop_ad:
                        // The shop's ad option pays 3 coins, credited in onRewarded.
                        MengActivity2.showRewardedAd(MengActivity2.this, 3);
                        return;
                    default:
                        return;
                }
            }
        };
        billingDialog.show();
    }

    /**
     * Reads the balance fresh from PrefsUtil so coins earned elsewhere count.
     */
    public final void onLockedItemClicked(DataNode data, int pos) {
        int coins = PrefsUtil.getInt(this, "coin", 0);
        // The shortage dialog appears only when the item is unaffordable and no ad is loaded;
        // otherwise the unlock dialog opens and flags which way is unusable. Example: price 30,
        // balance 10 and a loaded ad give the unlock dialog with coinShortage true.
        if (coins < data.getPrice()
                && (rewardedVideoAd == null || !rewardedVideoAd.isLoaded())) {
            CoinShortageDialog coinDialog = new CoinShortageDialog(this);
            coinDialog.listener = new CoinShortageListener(this);
            coinDialog.show();
            return;
        }
        // unlockCurrentItem later applies the item at this grid position.
        pendingItemPos = pos;
        ItemUnlockDialog unlockDialog = new ItemUnlockDialog(this, data.getLog());
        unlockDialog.price = data.getPrice();
        Boolean notEnoughCoins = coins < data.getPrice();
        Boolean noAdAvailable = rewardedVideoAd == null || !rewardedVideoAd.isLoaded() || !AdsUtil.isRewardedAdsAllowed(this) || !showUnLockFirstCurrent;
        unlockDialog.coinShortage = notEnoughCoins;
        unlockDialog.adUnavailable = noAdAvailable;
        unlockDialog.listener = new UnlockClickListener(this, data);
        unlockDialog.show();
    }

    /**
     * Shows the full image of selectedNode, playing the dialog sound on open and the tap sound on
     * dismiss.
     */
    public final void showUnlockPreview() {
        playSound(clickSoundOn, dialogSoundId);
        Bitmap previewBitmap = ImageFileUtil.loadFullBitmap(MengActivity2.this,
                selectedNode.getLog());
        Dialog previewDialog = new ItemPreviewDialog(MengActivity2.this, previewBitmap);
        previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                playSound(clickSoundOn, tapSoundId);
            }
        });
        previewDialog.show();
    }

    /**
     * Needs selectedNode set, as onItemClick does. The item is placed on the current page, its
     * unlock is stored with a time stamp so loadActivityData lists it first next time, and the
     * current page's grid is refreshed after the node's lock flag is cleared.
     */
    public final void unlockCurrentItem() {
        applyNode(false, selectedNode, pendingItemPos,
                pageIndex);
        UnLock2DataSupport unlockRecord = new UnLock2DataSupport();
        unlockRecord.setName(selectedNode.getLog());
        unlockRecord.setUnLockTime(System.currentTimeMillis());
        unlockRecord.save();
        selectedNode.setLock(false);
        ((ImageViewFragment) pageAdapter
                .getItem(pageIndex)).refreshAdapter();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keeps the order of the default Activity dispatch, onUserInteraction on down and the
        // window before onTouchEvent, and adds a particle burst at the screen coordinates of every
        // finger release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ParticleSystem explosionAnim = new ParticleSystem(MengActivity2.this, 1000, R.mipmap.particle, 300L);
            explosionAnim.setSpeedModuleAndAngleRange(0.05f, 0.2f, 0, 360);
            explosionAnim.setRotationSpeed(30.0f);
            explosionAnim.setAcceleration(0.0f, 90);
            explosionAnim.emit((int) event.getRawX(), (int) event.getRawY(), 200, 200);
        }
        return getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
    }

    /**
     * Animates the shop button and adds one coin per timer tick, spaced so all ticks take about
     * one second: 5 coins give a 200 ms delay. totalCoins must be positive because it divides
     * 1000.
     */
    public final void startCoinCountdown(final int totalCoins) {
        shopButton.setBackgroundResource(R.drawable.reward_coin_animation);
        coinAnimation = (AnimationDrawable) shopButton.getBackground();
        coinAnimation.start();
        tickCount = 0;
        final int tickDelay = 1000 / totalCoins;
        final Timer countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickCount++;
                // The stop check comes before the coin is added, so the last tick still adds its
                // coin: for 5, ticks 1 to 5 each add one and the fifth also stops the timer,
                // giving exactly 5.
                if (tickCount >= totalCoins) {
                    // The timer runs on its own thread, so the button background is changed
                    // through a post to the view.
                    shopButton.post(new Runnable() {
                        @Override
                        public void run() {
                            shopButton.setBackgroundResource(R.mipmap.coin_still);
                        }
                    });
                    coinAnimation.stop();
                    countdownTimer.cancel();
                }
                int currentCoins = PrefsUtil.getInt(MengActivity2.this, "coin", 0);
                int newCoins = currentCoins + 1;
                PrefsUtil.putInt(MengActivity2.this, "coin", newCoins);
                configRepo.showCoinCount(
                        newCoins
                                + "", coinText);
                // Posted with this class as source; onEvent(CoinUpdateEvent) here skips events
                // from that source, so only other subscribers react.
                EventBus.getDefault().post(new CoinUpdateEvent(MengActivity2.class.toString(),
                        newCoins));
            }
        }, (long) tickDelay, (long) tickDelay);
        AppUtil.playOnce(this, R.raw.coin_sound);
    }

    /**
     * Amount the pending rewarded ad pays: 0 for an item unlock, 3 from the shop, 10 from the
     * gift.
     */
    public int rewardCoins;
    /**
     * When true, a reward unlocks selectedNode instead of adding coins; it is cleared when the ad
     * closes.
     */
    public boolean pendingUnlock = false;
    /**
     * Set by onRewarded, cleared when an ad opens and after each close.
     */
    public boolean rewardEarned  = false;
    public int     pendingItemPos;
    /**
     * Shared by both coin countdowns; each start resets it to 0.
     */
    public int     tickCount     = 0;
    /**
     * Reused list that collectSelectedColors refills with the selected layer's current colors.
     */
    public List<Integer> selectedColors = null;
    /**
     * Marks an ad started from the gift dialog, so closing it without a reward still grants half
     * of rewardCoins.
     */
    public boolean giftRequested = false;
    public DataNode selectedNode = null;

    public final void placeNode(DataNode node, int pos, int tabIdx) {
        // One time stamp for the node and all its children makes them a single placement, which
        // the delete in onTouch and the color update by time act on together.
        long placeTime = System.currentTimeMillis();
        String iconRich = node.getIcon();
        // A node with a null or empty icon adds nothing.
        if (iconRich != null && node.getIcon().length() > 0) {
            addSenceEntry(node.getIcon(), node.getColorNode(), node.getTips(), tabIdx,
                    placeTime);
            ArrayList<DataNode> children = node.getDataNode();
            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    DataNode child = children.get(i);
                    addSenceEntry(child.getIcon(), child.getColorNode(),
                            child.getTips(), tabIdx, placeTime);
                }
            }
        }
        // The clear item removes every part faceView reports for the node's position on this tab
        // at this time.
        if ("icon/clear.png".equals(node.getLog())) {
            ArrayList<Integer> clearedIds = faceView.getSence(node.getTips(), tabIdx, placeTime);
            for (int i = 0; i < clearedIds.size(); i++) {
                removeSence(clearedIds.get(i), tabIdx);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 0 is View.VISIBLE; back first closes an open color panel and restores the part panel,
        // leaving the screen only when the panel is closed.
        if (colorGrid != null && colorGrid.getVisibility() == 0) {
            colorGrid.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            mainPanel.setVisibility(View.VISIBLE);
            colorToggleButton.setImageResource(R.mipmap.color_closed);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 11 imports every returned path, 12 imports one path, and 13 refreshes the page.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK && intent != null) {
                for (String imageFilePath : intent
                        .getStringArrayListExtra("result")) {
                    importBackground(imageFilePath);
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK && intent != null) {
                importBackground(intent.getStringExtra("result"));
            }
        } else if (requestCode != 13) {
            switch (requestCode) {
                case 1:
                    if (intent != null) {
                        // The extra "Key" holds a saved puzzle name and "key" an action; "random"
                        // builds a random layout, anything else restores the named puzzle.
                        final String puzzleKey = intent.getExtras().getString("Key");
                        final String puzzleAction = intent.getStringExtra("key");
                        canvasView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ("random".equals(puzzleAction)) {
                                    randomBtn(null);
                                } else {
                                    restorePuzzle(MengActivity2.this, puzzleKey);
                                }
                            }
                        }, 20);
                        return;
                    }
                    return;
                case 2:
                    if (resultCode == RESULT_OK) {
                        Toast.makeText(this, "Photo cropped!", Toast.LENGTH_LONG).show();
                        // With RESULT_OK the intent is expected to carry a "path" extra, which is
                        // imported as a new background.
                        final String photoPath = intent.getExtras().getString("path");
                        Toast.makeText(this, "Photo:" + photoPath, Toast.LENGTH_LONG).show();
                        canvasView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addBackgroundFromPath(MengActivity2.this, photoPath);
                            }
                        }, 20);
                        Log.d("Activity", "Crop Uri in path: data");
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (resultCode == RESULT_OK && intent != null) {
            // Request 13 comes from MengActivity1; on success the page adapter reloads its person
            // data.
            pageAdapter.flushPerson();
        }
    }

    @Override
    public void onClick(View view) {
        playSound(clickSoundOn, tapSoundId);
        int id = view.getId();
        // Ids below 4000 are tab icons (3000 plus index), so id % 1000 is the page, e.g. 3004
        // gives 4; generated resource ids for the other views are far larger.
        if (id < 4000) {
            int targetPage = id % 1000;
            // Set before setCurrentItem so the onPageSelected it triggers skips scrolling the tab
            // strip.
            ignorePageChange = true;
            viewPager.setCurrentItem(targetPage);
            if (colorGrid != null && colorGrid.getVisibility() == 0) {
                colorGrid.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                colorToggleButton.setImageResource(R.mipmap.color_closed);
                return;
            }
            return;
        }
        switch (id) {
            case R.id.arc_photo:
                BaseActivity.openActivity(this, PhotoActivity.class);
                return;
            case R.id.arc_settings:
                OptionsDialog settingsDialog = new OptionsDialog(this);
                settingsDialog.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSound(clickSoundOn, tapSoundId);
                        // The ad button and unknown ids do nothing beyond the tap sound.
                        if (view.getId() != R.id.dialog_btn_ad) {
                            if (view.getId() == R.id.options_music) {
                                // The music flag is flipped, broadcast, persisted and shown, then
                                // the player is started or paused to match.
                                bgSoundOn = !bgSoundOn;
                                EventBus.getDefault().post(new SoundSettingEvent(bgSoundOn));
                                PrefsUtil.putBoolean(getApplicationContext(), "bgIsSong",
                                        bgSoundOn);
                                ((ImageView) view).setImageResource(bgSoundOn
                                        ? R.drawable.music_on : R.drawable.music_off);
                                if (bgMusic != null) {
                                    if (bgSoundOn) {
                                        if (!bgMusic.isPlaying()) {
                                            bgMusic.start();
                                            return;
                                        }
                                        return;
                                    } else if (bgMusic.isPlaying()) {
                                        bgMusic.pause();
                                        return;
                                    } else {
                                        return;
                                    }
                                }
                                return;
                            } else if (view.getId() == R.id.options_sound) {
                                clickSoundOn = !clickSoundOn;
                                EventBus.getDefault().post(new ClickSoundEvent(clickSoundOn));
                                PrefsUtil.putBoolean(getApplicationContext(),
                                        "clickIsSong", clickSoundOn);
                                ((ImageView) view).setImageResource(clickSoundOn
                                        ? R.drawable.sound_on : R.drawable.sound_off);
                                return;
                            } else if (view.getId() == R.id.options_exit) {
                                finish();
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                };
                settingsDialog.show();
                return;
            case R.id.arc_share:
                shareBtn(view);
                return;
            case R.id.arc_wallpaper:
                PhotoPickDialog colorDialog = new PhotoPickDialog(this, R.mipmap.wallpaper_alert);
                colorDialog.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSound(clickSoundOn, tapSoundId);
                        if (view.getId() == R.id.dialog_btn_ok) {
                            MengActivity2 activity = MengActivity2.this;
                            ConfigRepository repo = activity.configRepo;
                            Bitmap bitmap = activity.faceView.getBitmap();
                            // The wallpaper is set from faceView's bitmap through the context held
                            // by configRepo; an IOException or NullPointerException is only
                            // printed, with no toast.
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(repo.contextRef.get());
                            try {
                                wallpaperManager.setBitmap(bitmap);
                                Toast.makeText(repo.contextRef.get(),
                                        repo.contextRef.get().getResources().getString(R.string.wallpaper_set),
                                        Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                colorDialog.show();
                return;
            case R.id.lottery_btn:
                BaseActivity.openActivity(this, LotteryActivity.class);
                return;
            case R.id.shop_btn:
                showBillingDialog();
                return;
            case R.id.color_btn:
                // The color button acts only when the current page has color configuration; a
                // second press while the grid is visible closes the panel.
                if (pageAdapter.getLayerData(viewPager.getCurrentItem()).getColorConfig().size() > 0) {
                    if (colorGrid != null && colorGrid.getVisibility() == 0) {
                        colorGrid.setVisibility(View.GONE);
                        colorPanel.setVisibility(View.GONE);
                        mainPanel.setVisibility(View.VISIBLE);
                        colorToggleButton.setImageResource(R.mipmap.color_closed);
                        return;
                    }
                    colorToggleButton.setImageResource(R.mipmap.color_open);
                    int currentTab = viewPager.getCurrentItem();
                    // The color grid and adapter are built on the first open and reused; adapter
                    // type 2 routes grid taps to the color branch of onItemClick.
                    if (colorAdapter == null || colorGrid == null) {
                        ArrayList<DataNode> colorNodes = configRepo.loadColorConfig("config_color.json");
                        colorAdapter = new PuzzleViewAdapter(this, 2, currentTab);
                        colorAdapter.setLoadImageList(colorNodes);
                        colorAdapter.setChildWidth(96, 96);
                        colorGrid = (GridView) findViewById(R.id.color_grid);
                        colorGrid.setAdapter(colorAdapter);
                        colorGrid.setOnItemClickListener(this);
                        colorGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    }
                    // The selection is cleared both by index and by name on every open.
                    colorAdapter.setSelect(-1);
                    colorAdapter.setSelect("");
                    colorAdapter.notifyDataSetChanged();
                    colorGrid.setVisibility(View.VISIBLE);
                    mainPanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.VISIBLE);
                    // Color tabs are rebuilt on each open from the current page's configuration;
                    // the first tab is preselected, so its positions become defaultTips and its
                    // icon uses the "_p.png" variant.
                    colorTabIndex = 0;
                    colorPanel.removeAllViews();
                    LayoutInflater layoutInflater = getLayoutInflater();
                    List<TabConfig.ColorItem> colorEntries = tabConfigs
                            .get(viewPager.getCurrentItem()).getColorConfig();
                    colorIcons = new ImageView[colorEntries.size()];
                    for (int tabIdx = 0; tabIdx < colorEntries.size(); tabIdx++) {
                        View tabItem = layoutInflater.inflate(R.layout.tab_item, null);
                        tabItem.setBackgroundColor(AppUtil.getColor(this, R.color.tab_item_background));
                        ImageView tabImg = (ImageView) tabItem.findViewById(R.id.tab_icon);
                        Bitmap tabBitmap;
                        if (tabIdx == 0) {
                            defaultTips = colorEntries.get(tabIdx).getTips();
                            tabBitmap = ImageFileUtil.loadBitmap(this,
                                    colorEntries.get(colorTabIndex).getIcon().replace(".png", "_p.png"));
                        } else {
                            tabBitmap = ImageFileUtil.loadBitmap(this, colorEntries.get(tabIdx).getIcon());
                        }
                        tabImg.setImageBitmap(tabBitmap);
                        // Each color tab carries its positions as the plain tag and its index
                        // under tag_color_index.
                        tabImg.setTag(colorEntries.get(tabIdx).getTips());
                        tabImg.setTag(R.id.tag_color_index, tabIdx);
                        tabImg.setOnClickListener(new ColorSwatchClickListener(this, colorEntries));
                        colorIcons[tabIdx] = tabImg;
                        colorPanel.addView(tabItem);
                    }
                    return;
                }
                return;
            case R.id.reset_btn:
                PuzzleResetDialog resetDialog = new PuzzleResetDialog(this);
                resetDialog.titleRes = R.mipmap.reset_layout;
                resetDialog.listener = new ResetClickListener(this);
                resetDialog.show();
                return;
            case R.id.gift_btn:
                // The gift is offered once per 900000 ms, which is 15 minutes; a negative
                // difference, such as after the clock is moved back, counts as expired.
                long elapsedSinceFree = (System.currentTimeMillis() - PrefsUtil.getLong(getApplicationContext(), "preClickTime", 0L));
                if (elapsedSinceFree < 900000 && elapsedSinceFree >= 0) {
                    return;
                }
                AdChoiceDialog freeAdDialog = new AdChoiceDialog(this);
                freeAdDialog.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSound(clickSoundOn, tapSoundId);
                        switch (view.getId()) {
                            case R.id.dialog_btn_ok:
                                // The free choice stores the click time, restarts the countdown
                                // display, grants 5 coins through the animation and tells other
                                // subscribers to reset their timers.
                                freeAdDialog.dismiss();
                                PrefsUtil.putLong(getApplicationContext(), "preClickTime",
                                        System.currentTimeMillis());
                                startFreeTimer();
                                startCoinCountdown(5);
                                EventBus.getDefault().post(
                                        new ResetTimerEvent(MengActivity2.this.getClass().toString()));
                                return;
                            case R.id.dialog_btn_ad:
                                // The ad choice needs an allowed, loaded ad; otherwise a toast
                                // appears, the dialog stays open and no click time is stored.
                                if (!AdsUtil.isRewardedAdsAllowed(getApplicationContext())
                                        || rewardedVideoAd == null
                                        || !rewardedVideoAd.isLoaded()) {
                                    Toast.makeText(MengActivity2.this.getApplicationContext(),
                                            MengActivity2.this.getString(R.string.no_ad_ready), Toast.LENGTH_LONG)
                                            .show();
                                    return;
                                }
                                freeAdDialog.dismiss();
                                PrefsUtil.putLong(getApplicationContext(), "preClickTime",
                                        System.currentTimeMillis());
                                startFreeTimer();
                                // Marks the gift ad before showing it; it pays 10 coins, or half
                                // of that when closed without a reward.
                                giftRequested = true;
                                MengActivity2.showRewardedAd(MengActivity2.this, 10);
                                EventBus.getDefault().post(
                                        new ResetTimerEvent(MengActivity2.this.getClass().toString()));
                                return;
                            default:
                                return;
                        }
                    }
                };
                freeAdDialog.show();
                return;
            case R.id.people_add_btn:
                startActivityForResult(new Intent(this, MengActivity1.class), 13);
                return;
            case R.id.save_work_btn:
                // Write permission is requested with code 1, and saving starts only once it is
                // granted; a denial does nothing.
                PermissionHelper.request(this, 1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        saveBtn(null);
                    }

                    @Override
                    public void onDenied() {
                    }
                });
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so events arriving during setup are received; onDestroy unregisters.
        EventBus.getDefault().register(this);
        tapSoundId = soundPool.load(this, R.raw.open_sound, 1);
        deleteSoundId = soundPool.load(this, R.raw.delete_sound, 1);
        spareSoundId = soundPool.load(this, R.raw.reset_sound, 1);
        dialogSoundId = soundPool.load(this, R.raw.close_sound, 1);
        // Both sound flags default to on when nothing has been stored.
        bgSoundOn = getSharedPreferences("ANDROID_UTIL_CODE", MODE_PRIVATE)
                .getBoolean("bgIsSong", true);
        clickSoundOn = getSharedPreferences("ANDROID_UTIL_CODE", MODE_PRIVATE)
                .getBoolean("clickIsSong", true);
        // The looping music is created here but started in onResume, and only when bgSoundOn is
        // set.
        bgMusic = MediaPlayer.create(this, R.raw.background_music);
        bgMusic.setLooping(true);
        configRepo = new ConfigRepository(this);
        setContentView(R.layout.activity_meng2);
        String displayCoins = "" + PrefsUtil.getInt(this, "coin", 0);
        View coinView = findViewById(R.id.coin_text);
        if (coinView instanceof TextView) {
            ((TextView) coinView).setText(displayCoins);
        }
        coinText = (TextView) coinView;
        rootLayout = (LinearLayout) findViewById(R.id.head_bar);
        canvasView = (ImageView) findViewById(R.id.canvas);
        freeButton = (ImageView) bindClickView(R.id.gift_btn, Boolean.TRUE);
        freeTimer = (Chronometer) findViewById(R.id.time_display);
        bindClickView(R.id.options_btn, Boolean.TRUE);
        colorToggleButton = (ImageView) bindClickView(R.id.color_btn, Boolean.TRUE);
        bindClickView(R.id.people_add_btn, Boolean.TRUE);
        bindClickView(R.id.save_work_btn, Boolean.TRUE);
        bindClickView(R.id.reset_btn, Boolean.TRUE);
        shopButton = (ImageView) bindClickView(R.id.shop_btn, Boolean.TRUE);
        bindClickView(R.id.lottery_btn, Boolean.TRUE);
        canvasView.setScaleType(ImageView.ScaleType.MATRIX);
        canvasView.setOnTouchListener(this);
        // faceView draws into canvasView at a width equal to the screen width.
        faceView = new FaceChangViewAll(
                getApplicationContext(),
                DeviceUtil.getScreenWidth());
        faceView.setShowView(canvasView);
        File imgDir = new File(imageDir);
        if (imgDir.list() != null) {
            int fileCount = imgDir.list().length;
        }
        int screenWidth = DensityUtil.dp2px(this, 30.0f);
        arcMenu = (ArcMenu) findViewById(R.id.arc_menu);
        arcMenu.setMove(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenWidth());
        int[] arcIcons = {R.mipmap.arc_icon_photo, R.mipmap.arc_icon_wallpaper, R.mipmap.arc_icon_share, R.mipmap.arc_icon_settings};
        int[] arcIconIds = {R.id.arc_photo, R.id.arc_wallpaper, R.id.arc_share,
                R.id.arc_settings};
        arcMenu.initArcMenu(arcIcons, arcIconIds, this);
        arcMenu.setDegrees(270, 360, 38);
        arcMenu.setGravityDegree(53);
        // Example: screen width 1080 and 30 dp equal to 90 px give an offset of 540 - 110 = 430
        // horizontally and -430 vertically.
        arcMenu.initArcMenuLocal(arcMenu, (DeviceUtil.getScreenWidth() / 2) - (screenWidth + 20), (-DeviceUtil.getScreenWidth() / 2) + (screenWidth + 20));
        arcMenu.setOnClick(new ArcMenuClickListener(this));
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabScroll = (HorizontalScrollView) findViewById(R.id.tab_scroll);
        mainPanel = (LinearLayout) findViewById(R.id.part_tab_bar);
        colorPanel = (LinearLayout) findViewById(R.id.color_tab_bar);
        touchOverlay = (ImageView) findViewById(R.id.delete_area);
        GestureDetector gestureDetectorColor = new GestureDetector(
                this, new ScrollFlingListener(tabScroll));
        configRepo.showCoinCount("" + PrefsUtil.getInt(this, "coin", 0), coinText);
        // Every view loadActivityData touches has been found by now; the load runs off the UI
        // thread and posts its view work back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadActivityData(MengActivity2.this);
            }
        }).start();

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        // Cleared so initRewardAd starts from no instance and sets showUnLockFirstCurrent itself.
        rewardedVideoAd = null;
        showUnLockFirstCurrent = false;
        initRewardAd();
        // Needs freeButton and freeTimer, which are found above.
        startFreeTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Empties the static list so a later instance does not start with this screen's parts.
        senceRecords.clear();
        bgMusic.release();
        soundPool.release();
        canvasView.setImageBitmap(null);
        faceView.clear();
        if (billing != null) {
            billing.onDestroy(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshEvent event) {
        throw null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Serves the part grids of the fragments and the color grid alike; the adapter's type
        // tells them apart.
        PuzzleViewAdapter adapter = (PuzzleViewAdapter) adapterView.getAdapter();
        adapter.setSelect(position);
        adapter.notifyDataSetInvalidated();
        // Compared after setSelect, so it is true when the adapter reports the new selection equal
        // to the previous one, as when the same swatch is tapped twice.
        boolean pressedSame = adapter.getSelect() == adapter.getPreSelect();
        DataNode data = (DataNode) adapter.getItem(position);
        selectedNode = data;
        if (data != null) {
            choiceLog = data.getLog();
        }

        int type = adapter.getType();
        int tabPos = adapter.getTabPos();
        playSound(clickSoundOn, tapSoundId);

        ArrayList<SenceRecord> currentRecords = new ArrayList<>();
        // Positions are synced from faceView first and each record is cloned, so later edits do
        // not change the snapshot pushed onto undoStack.
        faceView.getMoveInfo(senceRecords);
        int recordIdx = 0;
        while (recordIdx < senceRecords.size()) {
            currentRecords.add(senceRecords.get(recordIdx).clone());
            recordIdx++;
        }
        undoStack.add(currentRecords);
        if (type == 1) {
            // On part grids, an item flagged isPs at position 0 opens MengActivity1 with request
            // 13; locked items go through the unlock flow and the rest are placed on the current
            // page.
            if (data.isPs && position == 0) {
                startActivityForResult(new Intent(this, MengActivity1.class), 13);
            } else if (data.isLock()) {
                onLockedItemClicked(data, position);
            } else {
                applyNode(false, data, position,
                        pageIndex);
            }
        } else if (type == 2) {
            final int currentTab = pageIndex;

            // Position 0 of the color grid opens the color picker, with selectedColors first
            // filled from the selected layer and the dialog height matched to the bottom bar.
            if (position == 0) {
                collectSelectedColors();
                ColorPickDialog colorDialog = new ColorPickDialog(this);
                colorDialog.titleRes = rewardedDialogTitleRes;
                colorDialog.height = findViewById(R.id.bottom_bar).getHeight();
                colorDialog.listener = new ColorPickListener(this);
                colorDialog.clearListener = new ColorPickCloseListener(this);
                colorDialog.show();
            } else {
                // The clear swatch and a repeated tap on the same swatch both pass null colors for
                // defaultTips, which removes the color; the repeat also clears the grid selection.
                if (data.getLog().endsWith("/clear.png")) {
                    ArrayList<Integer> arrayList = new ArrayList<>();
                    arrayList.addAll(defaultTips);
                    applyColorSelection(null, null, null, arrayList, 0,
                            currentTab);
                } else if (pressedSame) {
                    ArrayList<Integer> arrayList = new ArrayList<>();
                    arrayList.addAll(defaultTips);
                    applyColorSelection(null, null, null, arrayList, 0,
                            currentTab);
                    adapter = colorAdapter;
                    adapter.setSelect(-1);
                    adapter.notifyDataSetChanged();
                } else {
                    // Any other swatch applies its colors and its log as colorFile to the
                    // defaultTips positions of the selected layer.
                    ArrayList<Integer> arrayList = new ArrayList<>();
                    arrayList.addAll(defaultTips);
                    applyColorSelection(data.getColorNode(), data.getColorNodes(), data.getLog(),
                            arrayList, 0,
                            currentTab);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A fresh ad instance is requested before the intent's layout is applied, and 200 ms later
        // the page adapter reloads its person data and redraws.
        initRewardAd();
        handleIntent(intent);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageAdapter.flushPerson();
                pageAdapter.notifyDataSetChanged();
            }
        }, 200);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Updated first so code reacting to the new page below sees it.
        pageIndex = position;
        if (ignorePageChange) {
            ignorePageChange = false;
        } else {
            // Scrolls the strip so the selected tab starts at its left edge; example: position 3,
            // tab width 120 and scrollX 100 give smoothScrollBy(260). Views are found by the 3000
            // + index ids set in loadActivityData.
            View tabView = findViewById(position + 3000);
            tabView.measure(0, 0);
            int tabWidth = tabView.getMeasuredWidth();
            int tabsShown = (int) (position % 100);

            tabScroll.smoothScrollBy((tabsShown * tabWidth) - tabScroll.getScrollX(), 0);
        }
        // The color button shows closed when the page has color configuration and the none image
        // otherwise.
        if (pageAdapter.getLayerData(viewPager.getCurrentItem()).getColorConfig().size() > 0) {
            colorToggleButton.setImageResource(R.mipmap.color_closed);
        } else {
            colorToggleButton.setImageResource(R.mipmap.color_none);
        }
        // The previous tab gets its plain icon back and the new one gets the "_p.png" variant;
        // lastPage moves between the two steps.
        Bitmap normalIcon = ImageFileUtil.loadBitmap(this,
                tabConfigs.get(lastPage).getLog());
        tabIcons[lastPage].setImageBitmap(normalIcon);
        lastPage = position;
        Bitmap highlightIcon = ImageFileUtil.loadBitmap(this,
                tabConfigs.get(position).getLog().replace(".png", "_p.png"));
        tabIcons[lastPage].setImageBitmap(highlightIcon);
        refreshTabFragment(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The rewarded ad and the music are paused; onResume restarts music only when enabled.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        this.bgMusic.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        final String msg = "onRestoreInstanceStateM2";
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        List<ImageInfo> imgInfos = new ArrayList<>();
        List<String> imgKeys = new ArrayList<>();
        List<TabConfig> layers = new ArrayList<>();

        try {
            // Reads the three lists onSaveInstanceState wrote; if a read fails, the lists stay
            // empty or keep what was read before the failure.
            imgInfos = (ArrayList<ImageInfo>) PuzzleStorage.getInstance()
                    .read("imgInfo");
            imgKeys = (ArrayList<String>) PuzzleStorage.getInstance()
                    .read("imgInfoKey");
            layers = (ArrayList<TabConfig>) PuzzleStorage.getInstance()
                    .read("layer");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is refilled only when empty, pairing keys and infos by index as they were
        // written.
        if (ImageCache.cache.size() == 0) {
            for (int idx = 0; idx < imgInfos.size(); idx++) {
                ImageCache.cache.put(imgKeys.get(idx), imgInfos.get(idx));
            }
        }
        // After 500 ms tab 0 is selected and the "temp" records written in onStop are restored;
        // after 700 ms the current page is selected again.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabIcons[0].performClick();
                refreshTabFragment(0);
                restorePuzzle(MengActivity2.this, "temp");
            }
        }, 500);
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabIcons[viewPager.getCurrentItem()].performClick();
                refreshTabFragment(viewPager.getCurrentItem());
            }
        }, 700);

        // Checked after the refill above, so the saved tab list is appended only when the cache is
        // still empty.
        if (ImageCache.cache.size() == 0) {
            tabConfigs.addAll(layers);
        }
        getSupportFragmentManager().getFragments().clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bgSoundOn) {
            bgMusic.start();
        }
        // Each resume replaces the ad instance and starts a new load.
        initRewardAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Coins are written here, before the ad closes; onRewardedVideoAdClosed only animates the
        // display.
        adTracker.markRewardedGotTime();
        rewardEarned = true;
        // An unlock reward places the item and adds no coins.
        if (pendingUnlock) {
            unlockCurrentItem();
            return;
        }
        if (1 != 0) {
            PrefsUtil.putInt(this, "coin", PrefsUtil.getInt(this, "coin", 0) + rewardCoins);
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        adTracker.onAdClosed();
        reloadRewardAd();
        // The unlock preview appears only if the ad actually rewarded; pendingUnlock is cleared
        // either way.
        if (pendingUnlock) {
            pendingUnlock = false;
            if (rewardEarned) {
                showUnlockPreview();
            }
        } else if (rewardCoins > 0 && giftRequested && !rewardEarned) {
            startCoinCountdown(rewardCoins / 2);
        } else if (rewardEarned) {
            // The balance already includes the reward, so the start amount is the balance before
            // it: stored 100 with reward 10 starts the display at 90.
            int currentCoinsStart = PrefsUtil.getInt(this, "coin", 0);
            final int finalRewardAmount = rewardCoins;
            final int startCoinAmount = currentCoinsStart - finalRewardAmount;
            shopButton.setBackgroundResource(R.drawable.reward_coin_animation);
            coinAnimation = (AnimationDrawable) shopButton.getBackground();
            coinAnimation.start();
            tickCount = 0;
            // Ticks are spaced so the reward fits in about one second: 10 coins give 100 ms; the
            // amount must be positive because it divides 1000.
            int baseRewardDelay = 1000 / finalRewardAmount;
            final Timer rewardCountdownTimer = new Timer();
            rewardCountdownTimer.schedule(
                    new RewardCountdownTask(MengActivity2.this, startCoinAmount, finalRewardAmount,
                            rewardCountdownTimer),
                    (long) baseRewardDelay, (long) baseRewardDelay);
            AppUtil.playOnce(this, R.raw.coin_sound);
        }
        // Both flags are reset after every close so the next ad starts clean.
        rewardEarned = false;
        giftRequested = false;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // No listener yet when the first load fails; it is made on the first load.
        if (adTracker != null) {
            adTracker.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        adTracker.onAdLeftApplication();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The tracker is made on the first load with placeholder parameters; showRewardedAd
        // replaces them with real values before each show.
        if (adTracker == null) {
            HashMap<String, String> adTrackMap = new HashMap<>();
            adTrackMap.put("OP_ACT", "" + getLocalClassName());
            adTrackMap.put("OP_NAME", "OP_NAME");
            adTrackMap.put("OP_DETAIL",
                    "OP_DETAIL");
            adTrackMap.put("ADS_TYPE", "Rewarded");
            adTracker = new AdEventTracker(adTrackMap);
        }
        adTracker.onAdLoaded();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        adTracker.onAdOpened();
        rewardEarned = false;
    }

    @Override
    public void onRewardedVideoCompleted() {
        adTracker.markRewardedCompletedTime();
    }

    @Override
    public void onRewardedVideoStarted() {
        adTracker.markRewardedStartedTime();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        List<ImageInfo> imgList = new ArrayList<>();
        List<String> imgKeys = new ArrayList<>();
        // Keys and infos are written as two parallel lists in the same iteration order, so index i
        // of one matches index i of the other.
        for (String key : ImageCache.cache.keySet()) {
            imgList.add((ImageInfo) ImageCache.cache.get(key));
            imgKeys.add(key);
        }
        try {
            PuzzleStorage.getInstance().write("imgInfo", imgList);
            PuzzleStorage.getInstance().write("imgInfoKey", imgKeys);
            PuzzleStorage.getInstance().write("layer", tabConfigs);
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        if (bgSoundOn && bgMusic.isPlaying()) {
            bgMusic.pause();
        }
        try {
            // Written before super.onStop under the name "temp", which onRestoreInstanceState
            // restores.
            PuzzleStorage.getInstance(getApplicationContext()).write("temp",
                    senceRecords);
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The current page's positions and index tell faceView which layers this touch may act on.
        boolean handled = faceView.onTouchEvent(motionEvent,
                tabConfigs.get(pageIndex).getTips(),
                pageIndex);
        // The overlay shows only when faceView takes the touch. On move it turns red while the
        // finger is inside touchLocation and repaints only when that state changes. On release
        // inside it, the selected layer is deleted, and so are the records of the parts deleted
        // with it (same tab and time).
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (handled) {
                    touchOverlay.setVisibility(View.VISIBLE);
                    touchOverlay.setBackgroundColor(Color.parseColor("#EEFFAEB9"));
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Boolean inTouchArea = touchLocation.contains(motionEvent.getRawX(), motionEvent.getRawY());
                // Repaints only when the finger crosses the area's edge.
                if (inTouchArea != overlayHighlighted) {
                    touchOverlay.setBackgroundColor(Color
                            .parseColor(inTouchArea ? "#EEFF4040" : "#EEFFAEB9"));
                    overlayHighlighted = inTouchArea;
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                touchOverlay.setVisibility(View.GONE);
                boolean inDeleteArea = touchLocation.contains(motionEvent.getRawX(), motionEvent.getRawY());
                if (inDeleteArea) {
                    FaceDateView deleted = faceView.deleteClickSence();
                    // Walks backwards so removing an entry does not shift entries not yet checked.
                    for (int i = senceRecords.size() - 1; i >= 0; i--) {
                        if (senceRecords.get(i).time == deleted.time && senceRecords.get(i).tabPos == deleted.tabPos) {
                            senceRecords.remove(i);
                        }
                    }
                    playSound(clickSoundOn, deleteSoundId);
                    break;
                }
                break;
        }
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured while the overlay is still laid out and visible, then hidden until a touch
        // shows it; each focus change measures again.
        int touchWidth = touchOverlay.getMeasuredWidth();
        int touchHeight = touchOverlay.getMeasuredHeight();
        int[] touchPos = new int[2];
        touchOverlay.getLocationInWindow(touchPos);
        touchLocation.set((float) touchPos[0], (float) touchPos[1], (float) (touchPos[0] + touchWidth),
                (float) (touchPos[1] + touchHeight));
        touchOverlay.setVisibility(View.GONE);
    }

    /**
     * The record is added before drawing. Position 0 is the background: "my_wp_add1" makes
     * configRepo create a blank image at the wanted size, any other name becomes faceView's
     * background, and other positions are drawn as layers.
     */
    public final void addSenceEntry(String filename, List<Integer> colors, int position, int tabIndex, long time) {
        senceRecords
                .add(new SenceRecord(position, colors, tabIndex, filename, time));
        if (position == 0) {
            filename.equals("my_wp_add1");
            if (filename.equals("my_wp_add1")) {
                configRepo.createBlankImage(FaceChangViewAll.getWantH(), FaceChangViewAll.getWantW(), 11);
            } else {
                faceView.setBackground(filename);
            }
        } else {
            faceView.addSenceDraw(filename, colors, position, tabIndex, time);
        }
    }

    public final void startFreeTimer() {
        // Within 900000 ms of the last gift click the button shows the waiting image and a
        // countdown; otherwise the gift animation starts at once and the timer text is cleared.
        long elapsed = (System.currentTimeMillis() - PrefsUtil.getLong(getApplicationContext(), "preClickTime", 0L));
        if (elapsed < 900000 && elapsed >= 0) {
            freeButton.setBackgroundResource(R.mipmap.gift_wait);
            freeTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long currentTime = System.currentTimeMillis();
                    long remainingMs = (currentTime - PrefsUtil.getLong(MengActivity2.this.getApplicationContext(), "preClickTime", 0L));
                    // Elapsed time is re-read on each tick, so a click stored elsewhere is picked
                    // up; at 15 minutes the chronometer stops and the gift animation starts.
                    if (remainingMs >= 15 * 60 * 1000) {
                        chronometer.stop();
                        freeTimer.setText("");
                        freeButton.setBackgroundResource(R.drawable.gift_animation);
                        hintAnimation = (AnimationDrawable) freeButton.getBackground();
                        hintAnimation.start();
                        return;
                    }
                    // Shows the remaining time: a click 300000 ms ago leaves 900000 - 300000 =
                    // 600000 ms.
                    int remainingFormatted = (int) ((15L * 60L * 1000L) - remainingMs);
                    chronometer.setText(AppUtil.formatTime(remainingFormatted));
                }
            });
            freeTimer.setFormat("%s");
            freeTimer.setBase(SystemClock.elapsedRealtime());
            freeTimer.start();
            return;
        }
        freeButton.setBackgroundResource(R.drawable.gift_animation);
        hintAnimation = (AnimationDrawable) freeButton.getBackground();
        hintAnimation.start();
        freeTimer.setText("");
    }

    public final void removeSence(int senceIndex, int tabIndex) {
        // Deletes the layer from faceView, then removes only the first record with that position,
        // whatever its tab.
        faceView.deleteSence(senceIndex, tabIndex);
        for (int i = 0; i < senceRecords.size(); i++) {
            if (senceRecords.get(i).getSencePos() == senceIndex) {
                senceRecords.remove(i);
                return;
            }
        }
    }

    public void randomBtn(View view) {
        // Starts from an empty canvas, history and record list, then places one random item per
        // layer, all with one shared time stamp.
        redoStack.clear();
        undoStack.clear();
        loadedFromFile = false;
        faceView.clear();
        senceRecords.clear();
        long timeNow = System.currentTimeMillis();
        for (int layerIdx = 0; layerIdx < layerData.size(); layerIdx++) {
            ArrayList<DataNode> layerItems = layerData.get(layerIdx);
            int tabPos = layerTabs.get(layerIdx);
            // Each layer needs at least one item; when index 0 is drawn and the first item's
            // position is 0, index 1 is used instead, so such a layer needs two items.
            int randomIndex = random.nextInt(layerItems.size());
            if (randomIndex == 0 && ((DataNode) layerItems.get(0)).getTips() == 0) {
                randomIndex = 1;
            }
            DataNode selectedItem = (DataNode) layerItems.get(randomIndex);
            addSenceEntry(selectedItem.getIcon(), selectedItem.getColorNode(),
                    selectedItem.getTips(), tabPos, timeNow);

            ArrayList<DataNode> dataNodes = selectedItem.getDataNode();
            if (dataNodes != null && dataNodes.size() > 0) {
                for (int childIdx = 0; childIdx < dataNodes.size(); childIdx++) {
                    DataNode subItem = dataNodes.get(childIdx);
                    addSenceEntry(subItem.getIcon(), subItem.getColorNode(),
                            subItem.getTips(), tabPos, timeNow);
                }
            }
        }
        // The grids are told which items are now placed.
        pageAdapter.setSelecteds(senceRecords);
    }

    public void resetBtn(View view) {
        // Starts from an empty canvas, history and record list and places the default items with
        // their children under one time stamp.
        redoStack.clear();
        undoStack.clear();
        loadedFromFile = false;
        senceRecords.clear();
        faceView.clear();
        long timeNow = System.currentTimeMillis();
        for (int dataIdx = 0; dataIdx < defItems.size(); dataIdx++) {
            ConfigTabFromData.ItemsBean.DefBean defItem = defItems.get(dataIdx);
            // The tab is stored as text and parsed, so a non-numeric value throws
            // NumberFormatException.
            Integer tabIndex = Integer.parseInt(defItem.getTab());
            addSenceEntry(defItem.getIcon(), defItem.getColor(),
                    defItem.getTips(), tabIndex, timeNow);
            ArrayList<ConfigTabFromData.ItemsBean.DefBean.ItemBean> items = (ArrayList<ConfigTabFromData.ItemsBean.DefBean.ItemBean>) defItem.getItem();
            if (items != null && items.size() > 0) {
                for (int j = 0; j < items.size(); j++) {
                    ConfigTabFromData.ItemsBean.DefBean.ItemBean dataItem = (ConfigTabFromData.ItemsBean.DefBean.ItemBean) items.get(j);
                    addSenceEntry(dataItem.getIcon(), dataItem.getColor(),
                            dataItem.getTips(), tabIndex, timeNow);
                }
            }
        }
        // Redraws once after all default parts are added, then marks them in the grids.
        faceView.Draw();
        pageAdapter.setSelecteds(senceRecords);
    }

    public final void handleIntent(final Intent intent) {

        fromPhoto = intent.getBooleanExtra("fromPhoto", false);
        // Called from the loading thread in loadActivityData, so the work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without fromPhoto the extra "key" chooses a random or default layout; with it
                // the puzzle named by "Key" is restored.
                if (!fromPhoto) {
                    firstLoad = false;
                    if ("random".equals(intent.getStringExtra("key"))) {
                        randomBtn(null);
                    } else {
                        resetBtn(null);
                    }
                } else {
                    final String restoreKey = intent.getStringExtra("Key");
                    restorePuzzle(MengActivity2.this, restoreKey);
                    // On the first load the restore runs a second time after the pager's pending
                    // work; firstLoad limits this to once.
                    if (firstLoad) {
                        viewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                firstLoad = false;
                                restorePuzzle(MengActivity2.this, restoreKey);
                            }
                        });
                    }
                }
            }
        });
    }

    public void saveBtn(View view) {
        PhotoPickDialog saveDialog = new PhotoPickDialog(this);
        saveDialog.listener = new SaveClickListener(this);
        saveDialog.show();
    }

    public void shareBtn(View view) {
        // The shared image is written to the same "image.jpg" in imageDir each time, replacing the
        // previous one.
        String targetFile = imageDir + "image.jpg";
        AppUtil.saveBitmap(faceView.getBitmap(), targetFile);
        AppUtil.shareImage(targetFile, this);
    }

    public List<Integer> collectSelectedColors() {
        List<Integer> currentColors = null;
        // The outer loop keeps going after a match, so the last record matching a defaultTips
        // position and the selected layer's time wins.
        for (int recordIdx = 0; recordIdx < senceRecords.size(); recordIdx++) {
            SenceRecord record = senceRecords.get(recordIdx);
            for (int tipIdx = 0; tipIdx < defaultTips.size(); tipIdx++) {
                if (record.getSencePos() == defaultTips.get(tipIdx)
                        && record.getTime() == faceView.getClickOnDrawListPosTime()) {
                    currentColors = record.getColorTo();
                    break;
                }
            }
        }
        // selectedColors is reused and refilled; a null or empty result leaves it empty, while the
        // return value may be null.
        if (selectedColors == null) {
            selectedColors = new ArrayList<>();
        }
        selectedColors.clear();
        if (currentColors != null && currentColors.size() > 0) {
            selectedColors.addAll(currentColors);
        }
        return currentColors;
    }

    public final void reloadRewardAd() {
        // Without the allowance the ad is dropped; without an instance obtained under the
        // allowance a new one is made; otherwise an unloaded instance is loaded again.
        if (!AdsUtil.isRewardedAdsAllowed(this)) {
            showUnLockFirstCurrent = false;
            rewardedVideoAd = null;
        } else if (rewardedVideoAd == null || !showUnLockFirstCurrent) {
            initRewardAd();
        } else {
            if (!rewardedVideoAd.isLoaded()) {
                loadRewardedVideoAd();
                rewardedVideoAd.setRewardedVideoAdListener(this);
            }
        }
    }

    /**
     * showUnLockFirstCurrent is true only while an instance was obtained under the ads allowance. Each call
     * replaces the instance and starts a new load.
     */
    public final void initRewardAd() {
        if (AdsUtil.isRewardedAdsAllowed(this)) {
            showUnLockFirstCurrent = true;
            if (rewardedVideoAd != null) {
                rewardedVideoAd = null;
            }
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            loadRewardedVideoAd();
            rewardedVideoAd.setRewardedVideoAdListener(this);
            return;
        }
        showUnLockFirstCurrent = false;
        rewardedVideoAd = null;
    }

    public final void refreshTabFragment(int position) {
        // A page the adapter marks as a color page refreshes the page before it: position 4 marked
        // as color refreshes fragment 3.
        int tabIndex = pageAdapter.getIsColor(position) ? position - 1 : position;
        Fragment fragment = pageAdapter.getItem(tabIndex);
        if (fragment instanceof ImageViewFragment) {
            ((ImageViewFragment) fragment).getFirstTips();
        }
    }

    public final void applyNode(Boolean isColor, DataNode data, int pos, int currentTab) {
        // A node flagged getDeleteAdd with isColor true removes its position and its children's
        // from the page and clears the grid selection; every other case places the node.
        if (data.getDeleteAdd()) {
            if (isColor) {
                removeSence(data.getTips(), currentTab);
                ArrayList<DataNode> dataNodes = data.getDataNode();
                if (dataNodes != null && dataNodes.size() > 0) {
                    for (int i = 0; i < dataNodes.size(); i++) {
                        DataNode dataNode = dataNodes.get(i);
                        removeSence(dataNode.getTips(), currentTab);
                    }
                }
                PuzzleViewAdapter adapter = ((ImageViewFragment) pageAdapter.getItem(currentTab)).getAdapter();
                adapter.setSelect(-1);
                adapter.notifyDataSetChanged();
                return;
            }
            System.out.println("data.getType()==1");
            placeNode(data, pos, currentTab);
            return;
        }
        placeNode(data, pos, currentTab);
    }

    public final void importBackground(String str) {
        // The picked file is copied into app storage under a time-stamped name, so each import
        // gets its own file, then added as the position 0 background and listed in the page
        // adapter.
        String newFile = AppUtil.getFilesDirPath(this) + "/bg" + System.currentTimeMillis() + ".jpg";
        ImageFileUtil.copyFile(new File(newFile), new File(str));
        long timeNow = System.currentTimeMillis();
        addSenceEntry(newFile, null, 0, pageIndex, timeNow);
        pageAdapter.addBgData(newFile);
    }

    public void savePuzzle(final String str) {
        try {
            // Positions are synced from faceView before the records are written under the puzzle
            // name.
            faceView.getMoveInfo(senceRecords);
            PuzzleStorage.getInstance(getApplicationContext()).write(str,
                    senceRecords);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is listed for a puzzle whose records were not written.
            return;
        }
        // The preview image is saved under the same name, from canvasView on screens wider than
        // FaceChangView's wanted width and from faceView's bitmap otherwise.
        if (DeviceUtil.getScreenWidth() > FaceChangView.getWantW()) {
            AppUtil.saveView(canvasView, str);
        } else {
            AppUtil.saveBitmap(faceView.getBitmap(), str);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // configRepo is told about the save on a separate thread.
                configRepo.onPuzzleSaved(str);
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SoundSettingEvent event) {
        // Only the flags change here; this handler neither starts nor pauses the music.
        bgSoundOn = event.enabled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClickSoundEvent event) {
        clickSoundOn = event.enabled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CoinUpdateEvent event) {
        // Events from this class are skipped; the "meng2" source, the name this screen's
        // BillingListener is built with, animates the given coins, and any other source only
        // updates the displayed count.
        if (!MengActivity2.class.toString().equals(event.source)) {
            if (event.source.equals("meng2")) {
                startCoinCountdown(event.coins);
            } else {
                configRepo.showCoinCount(event.coins
                        + "", coinText);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResetTimerEvent event) {
        // Timer resets from other sources restart the gift countdown; this screen's own resets are
        // skipped.
        if (!MengActivity2.class.toString().equals(event.source)) {
            startFreeTimer();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
