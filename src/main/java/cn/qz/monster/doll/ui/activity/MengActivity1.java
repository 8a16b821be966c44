/*
 * Runs a dress-up editor screen. Parts chosen from tabbed grids are layered onto a canvas view
 * (faceView), and the screen adds coloring, custom backgrounds, drag-to-delete, undo/redo, save
 * and restore, coins, a timed free gift, rewarded video ads and in-app purchases. onCreate binds
 * the views and starts a worker thread that runs loadActivityData; once tabs and the pager adapter
 * exist, handleIntent chooses between reset, random and restore. The static senceRecords list
 * mirrors what faceView draws, and every change passes through addData2SencesList or removeSence
 * so the two stay in step. The undo and redo stacks (swaps, redos) hold cloned snapshots of that
 * list. Rewarded ads run from showRewardedAd through onRewarded, which credits or unlocks, to
 * onRewardedVideoAdClosed, which animates the reward and resets the shared flags.
 */
package cn.qz.monster.doll.ui.activity;

import common.support.media.image.io.ImageFileUtil;

import android.animation.ObjectAnimator;
import android.app.Dialog;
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
import android.text.TextUtils;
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

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.doll.lib.core.event.ClickSoundEvent;
import lib.doll.app.core.event.CoinUpdateEvent;
import lib.doll.app.core.event.FinishEvent;
import lib.doll.app.core.event.RefreshEvent;
import lib.doll.app.core.event.ResetTimerEvent;
import lib.doll.app.core.event.SoundSettingEvent;
import lib.doll.app.core.listener.BillingListener;
import lib.doll.app.core.listener.ScrollFlingListener;
import lib.doll.app.core.model.ImageInfo;
import lib.doll.app.core.model.SenceRecord;
import lib.doll.app.core.model.TabConfig;
import lib.doll.app.core.permission.PermissionHelper;
import lib.doll.app.core.ui.dialog.AdChoiceDialog;
import lib.doll.app.core.ui.dialog.BillingDialog;
import lib.doll.app.core.ui.dialog.CoinShortageDialog;
import lib.doll.app.core.ui.dialog.ColorPickDialog;
import lib.doll.app.core.ui.dialog.ItemPreviewDialog;
import lib.doll.app.core.ui.dialog.ItemUnlockDialog;
import lib.doll.app.core.ui.dialog.LoginRewardDialog;
import lib.doll.app.core.ui.dialog.OptionsDialog;
import lib.doll.app.core.ui.dialog.PhotoPickDialog;
import lib.doll.app.core.ui.dialog.PuzzleResetDialog;
import lib.doll.app.core.ui.dialog.SaveDialog;
import lib.doll.app.core.ui.helper.CoinShortageListener;
import lib.doll.app.core.ui.helper.ColorClearListener;
import lib.doll.app.core.ui.helper.ColorGroupListener;
import lib.doll.app.core.ui.helper.ColorItemClickListener;
import lib.doll.app.core.ui.helper.ConfigRepository;
import lib.doll.app.core.ui.helper.ItemUnlockListener;
import lib.doll.app.core.ui.helper.ItemViewRunnable;
import lib.doll.app.core.ui.helper.LayoutReadyRunnable;
import lib.doll.app.core.ui.helper.LoginDayListener;
import lib.doll.app.core.ui.helper.PhotoPickListener;
import lib.doll.app.core.ui.helper.RewardCountdownTask;
import lib.doll.app.core.ui.helper.SaveDialogListener;
import app.doll.lib.core.util.AppUtil;
import lib.doll.app.core.util.DensityUtil;
import app.ads.sdk.core.util.DeviceUtil;
import lib.doll.app.core.util.ImageCache;
import lib.app.game.core.util.PrefsUtil;
import app.base.common.core.storage.PuzzleStorage;
import app.ads.tracking.AdEventTracker;
import app.ads.tracking.AdsUtil;

import cn.qz.monster.doll.base.BaseActivity;
import cn.qz.monster.doll.bean.UnLock1DataSupport;
import cn.qz.monster.doll.gson.ConfigTabFromData;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.adapter.PuzzleViewAdapter;
import cn.qz.monster.doll.ui.adapter.ViewPageAdapter;
import cn.qz.monster.doll.ui.fragment.ImageViewFragment;
import cn.qz.monster.doll.ui.view.faceview.FaceChangView;
import cn.qz.monster.doll.ui.view.faceview.FaceDateView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.plattysoft.leonids.ParticleSystem;
import com.tjbaobao.gitee.billing.GoogleBillingUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import cn.qz.monster.doll.R;

/**
 * The activity registers itself as the rewarded-ad listener, the pager's page listener, the grids'
 * item-click listener, the click listener for every header button and tab icon, and the canvas
 * touch listener. Each callback below is reached through one of those registrations.
 */
public class MengActivity1 extends BaseActivity implements RewardedVideoAdListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Holds one record per drawn part or background: its position, tab, image path, colors and
     * placement time. It is static, so restoring, clearing or reassigning it affects every
     * instance. onStop writes it under "temp", and onDestroy clears it.
     */
    public static ArrayList<SenceRecord> senceRecords = new ArrayList<>();
    /**
     * Each entry is read only when it holds exactly two name prefixes. Unlocking an item whose log
     * starts with one prefix also unlocks the name with the other prefix. While this is null, no
     * linked unlocks happen.
     */
    public static List<List<String>> listUnLockName = null;
    public ImageView rewardAnimView;
    public Chronometer timeDisplay;
    public FaceChangView faceView;
    public ImageView styleToggle;
    public ViewPager viewPager;
    public ViewPageAdapter viewPageAdapter;
    public HorizontalScrollView tabHorizontal;
    public ImageView deleteArea;
    public LinearLayout partTabBar;
    public LinearLayout colorTabBar;
    public ConfigRepository dataLoader;
    public AnimationDrawable giftAnimation;
    public ImageView giftView;
    /**
     * Indexed by tab position. Each icon also has the view id position + 3000, which onClick and
     * onPageSelected rely on.
     */
    public ImageView[] tabIcons;
    public ImageView[] colorIcons;
    /**
     * Adapter of the color grid. It is created lazily the first time the color panel opens and
     * reused after that.
     */
    public PuzzleViewAdapter colorAdapter;
    public GridView colorSenceGrid;
    public GoogleBillingUtil billing;
    public BillingListener billingListener;
    public MediaPlayer mediaPlayer;
    public int openSound;
    public int toggleSound;
    public int deleteSound;
    public int resetSound;
    public int closeSound;
    public AnimationDrawable rewardAnim;
    public LinearLayout headBar;
    public TextView coinDisplay;
    public ImageView canvas;
    public ImageView giftButton;
    public ImageView undoButton;
    public AdEventTracker adEventTracker;
    public ImageView redoButton;
    public ImageView colorShow;
    /**
     * When this is 1, showRewardedAd reports the ad under a "BtnSign" name. It goes back to 0 each
     * time a rewarded ad closes.
     */
    public int rewardType = 0;
    /**
     * Default parts filled while the tab config loads. resetBtn replays them to build the starting
     * look.
     */
    public ArrayList<ConfigTabFromData.ItemsBean.DefBean> defLayer = new ArrayList<>();
    public ArrayList<TabConfig> tabConfigs = new ArrayList<>();
    /**
     * Set just before a tab icon changes the page, so onPageSelected does not also scroll the tab
     * strip. onPageSelected consumes it and clears it.
     */
    public Boolean tabClicked = Boolean.FALSE;
    public Boolean bgSound = Boolean.FALSE;
    public Boolean clickSound = Boolean.FALSE;
    /**
     * Whether placed parts can be dragged. It is persisted under "movePart" and passed to
     * faceView.
     */
    public Boolean movePart = Boolean.FALSE;
    /**
     * Bounds of the delete area in window coordinates, recomputed on every focus change. onTouch
     * compares them with the raw finger position.
     */
    public RectF deleteRect = null;
    public int[] deleteLocation = null;
    public String fname = null;
    /**
     * Read from the launching intent. It selects which extras handleIntent looks at.
     */
    public Boolean fromMain = Boolean.FALSE;
    /**
     * The tab whose icon currently shows its highlighted "_p" image. onPageSelected restores the
     * plain image on this index before moving it.
     */
    public int tabIndex = 0;
    public int colorTabIndex = 0;
    /**
     * Part positions that the current color tab recolors. Opening the color panel seeds it from
     * the first color item's tips, and color clicks copy it before applying colors.
     */
    public List<Integer> colorSences = new ArrayList<>();
    public Random rand = new Random();
    public int currentPage = 0;
    public ObjectAnimator animator = null;
    /**
     * One list of candidate nodes per tab, filled during config loading. randomBtn picks from it,
     * and the style toggle replaces entries for tabs that have a second style.
     */
    public ArrayList<ArrayList<DataNode>> tabList = new ArrayList<>();
    /**
     * Runs parallel to tabList: entry i is the tab position randomBtn records for picks taken from
     * tabList entry i.
     */
    public ArrayList<Integer> senceId = new ArrayList<>();
    /**
     * The most recently clicked grid node. The unlock preview and unlockCurrentItem act on it, so
     * it must be set before an unlock completes.
     */
    public DataNode data = null;
    /**
     * Whether the finger was inside the delete area at the last move. The area is recolored only
     * when this changes.
     */
    public Boolean inDeleteArea = Boolean.FALSE;
    // undo history
    public ArrayList<ArrayList<SenceRecord>> swaps = new ArrayList<>();
    // redo history
    public ArrayList<ArrayList<SenceRecord>> redos = new ArrayList<>();
    /**
     * Chooses what a finished rewarded ad pays: when true, onRewarded unlocks the current item
     * instead of crediting coins, and the close handler clears it.
     */
    public boolean unlockByReward = false;
    /**
     * Grid position of the locked item being unlocked. It is passed as the choice when the item is
     * finally placed.
     */
    public int unlockPosition = 0;
    /**
     * Count of coins already paid out by the running coin animation.
     */
    public int coinTicks = 0;
    /**
     * Refilled by collectSelectedColors with the colors already on the current color group. It is
     * allocated on first use.
     */
    public List<Integer> selectedColors = null;
    /**
     * Set by onRewarded and cleared when an ad opens or closes, so it reports only whether the
     * current showing paid out.
     */
    public boolean rewarded = false;
    /**
     * Marks an ad shown from the free-gift dialog. If it closes without a reward, half the amount
     * is still given.
     */
    public boolean giftReward = false;
    /**
     * Coins promised by the ad being shown. 0 means an item unlock. onRewarded credits it, and the
     * close handler animates it.
     */
    public int rewardAmountPending = 0;

    /**
     * Runs on the worker thread started in onCreate. It loads tab configs, builds one icon per
     * tab, reads the unlocked names, creates the pager adapter, then lets handleIntent fill the
     * canvas. Layout work is handed to the UI thread through runnables.
     */
    public static void loadActivityData(MengActivity1 activity1) {
        // The three lists passed in are the same ones resetBtn, randomBtn and the style toggle
        // read later, so they must be filled before any of those run.
        activity1.tabConfigs = activity1.dataLoader.loadTabs("config1.json", activity1.defLayer, activity1.tabList, activity1.senceId, Boolean.FALSE);

        activity1.tabIcons = new ImageView[activity1.tabConfigs.size()];
        LayoutInflater mInflater = activity1.getLayoutInflater();
        for (int i = 0; i < activity1.tabConfigs.size(); i++) {
            View view = mInflater.inflate(R.layout.tab_item, null);
            view.setBackgroundColor(AppUtil.getColor(activity1, R.color.tab_item_background));
            ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
            // tab icons get ids starting at 3000
            imageView.setId(i + 3000);
            imageView.setTag(R.id.tag_tab_index, i);

            // faceView is told which tab holds the clothes so it can treat that tab's parts
            // specially.
            if ("clothes".equals(activity1.tabConfigs.get(i).getTitle())) {
                activity1.faceView.setClothesTab(i);
            }

            // Tab 0 starts as the selected tab, so its icon uses the "_p" variant of its log, for
            // example "tab.png" becomes "tab_p.png". The other tabs use the plain image.
            imageView.setImageBitmap(i == 0 ? ImageFileUtil.loadBitmap(activity1, activity1.tabConfigs.get(0).getLog().replace(".png", "_p.png")) : ImageFileUtil.loadBitmap(activity1, activity1.tabConfigs.get(i).getLog()));
            activity1.tabIcons[i] = imageView;
            imageView.setOnClickListener(activity1);
            // The inflated item is handed to the UI thread rather than added to the bar from this
            // worker thread.
            activity1.runOnUiThread(new ItemViewRunnable(activity1, view));
        }

        ArrayList<String> postDatas = new ArrayList<>();

        // Unlocked item names are read newest first by their saved unlock time and passed to the
        // adapter, so their grids show them as unlocked.
        List<UnLock1DataSupport> unlocks = LitePal.order("unLockTime desc").find(UnLock1DataSupport.class);

        for (int i = 0; i < unlocks.size(); i++) {
            postDatas.add(unlocks.get(i).getName());
        }

        activity1.viewPageAdapter = new ViewPageAdapter(activity1.getSupportFragmentManager(), activity1, activity1, activity1.tabConfigs);
        activity1.viewPageAdapter.setListUnLock(postDatas);
        activity1.viewPager.addOnPageChangeListener(activity1);

        // View changes are posted to the UI thread, because this method runs on the worker thread
        // started in onCreate. Not through a view's post: off the UI thread that is safe only once
        // the view is attached, and a post made while the window attaches can be lost.
        activity1.runOnUiThread(new LayoutReadyRunnable(activity1));
        // The intent is handled only after the adapter exists, because every branch of
        // handleIntent reads viewPageAdapter or the loaded lists.
        activity1.handleIntent(activity1.getIntent());
    }

    /**
     * A positive savedState selects the "replaced" title and icon; zero or a negative value
     * selects the "new" ones. The same value goes to the listener that handles the buttons.
     */
    public static void showSaveDialog(MengActivity1 activity1, int savedState) {
        SaveDialog saveDialog = new SaveDialog(activity1);
        saveDialog.titleRes = savedState > 0 ? R.mipmap.save_title_replaced : R.mipmap.save_title_new;
        saveDialog.iconRes = savedState > 0 ? R.drawable.save_icon_replaced : R.drawable.save_icon_new;
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setOnClickListener(new SaveDialogListener(activity1, savedState));
        saveDialog.show();
    }

    /**
     * Rebuilds the canvas from records stored under fname. Images are placed first, then
     * setMoveInfo restores their dragged positions, and colors are applied last, because
     * applySenceColors acts only on positions faceView already contains. Any failure while reading
     * or replaying falls back to the default look.
     */
    public static void restorePuzzle(MengActivity1 activity1, String fname) {
        activity1.fname = fname;
        activity1.redos.clear();
        activity1.swaps.clear();
        activity1.faceView.clear();
        senceRecords.clear();
        try {
            ArrayList<SenceRecord> swapsnew = (ArrayList<SenceRecord>) PuzzleStorage.getInstance(activity1.getApplicationContext()).read(fname);
            for (int i = 0; i < swapsnew.size(); i++) {
                SenceRecord record = swapsnew.get(i);
                activity1.addData2SencesList(record.Filename, record.colorFrom, record.sencePos, record.tabPos, record.time);
            }
            activity1.faceView.setMoveInfo(swapsnew);
            for (int i = 0; i < swapsnew.size(); i++) {
                SenceRecord record = swapsnew.get(i);
                if (record.colorTo != null && record.sences != null) {
                    activity1.applySenceColors(record.colorTo, record.colorTos, record.colorFile, record.sences,
                            record.sencePos, record.tabPos, record.time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A fresh list is assigned before resetBtn runs so the default parts are recorded into
            // an empty list, with no partly restored records left in it.
            senceRecords = new ArrayList<>();
            activity1.resetBtn(null);
        }

        // Refreshing the visible grid and the adapter's selection makes the highlighted items
        // match the restored records.
        activity1.refreshTabFragment(activity1.viewPager.getCurrentItem());
        activity1.viewPageAdapter.setSelecteds(senceRecords);
    }

    /**
     * Stores the promised coins first, so onRewarded and the close handler can read them even when
     * the ad is shown later. The ad is shown only when ads are allowed, the ad is loaded and
     * showUnLockFirstCurrent is set; every other path shows the "no ad ready" toast.
     */
    public static void showRewardedAd(MengActivity1 activity1, int reward) {
        activity1.rewardAmountPending = reward;
        if (AdsUtil.isRewardedAdsAllowed(activity1)) {
            RewardedVideoAd ad = activity1.rewardedVideoAd;
            if (ad != null && ad.isLoaded()) {
                if (activity1.rewardedVideoAd.isLoaded()) {
                    if (AdsUtil.isRewardedAdsAllowed(activity1) && activity1.showUnLockFirstCurrent) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("OP_ACT", "" + activity1.getLocalClassName());

                        String str;
                        // Analytics name: sign-in ads use half the amount, so 20 gives
                        // "BtnSign10X2". Otherwise 10 means the gift, 0 an item unlock, and any
                        // other amount, such as the shop's 3, "ShopFree3".
                        if (activity1.rewardType == 1) {
                            str = "BtnSign" + activity1.rewardAmountPending / 2 + "X2";
                        } else {
                            int amount = activity1.rewardAmountPending;
                            str = amount == 10 ? "BtnGiftX2" : amount == 0 ? "M1UnlockedItem" : "ShopFree3";
                        }

                        map.put("OP_NAME", str);

                        // An amount of 0 marks an item unlock, so the detail names the clicked
                        // item's log instead of a coin count.
                        if (activity1.rewardAmountPending == 0) {
                            map.put("OP_DETAIL", "Item:" + activity1.choiceLog);
                        } else {
                            map.put("OP_DETAIL", "coins:" + activity1.rewardAmountPending);
                        }

                        map.put("ADS_TYPE", "Rewarded");
                        activity1.adEventTracker.updateParams(map);

                        activity1.rewardedVideoAd.show();
                        return;
                    }
                    // Reached when the ad is loaded but the allowed check or the flag fails. When
                    // the flag is off, the ad setup is rebuilt so a later attempt can succeed.
                    if (!activity1.showUnLockFirstCurrent) {
                        activity1.initAd();
                    }

                    Toast.makeText(activity1.getApplicationContext(), activity1.getString(R.string.no_ad_ready), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
        // With no loaded ad, or with ads not allowed, a load is requested before telling the
        // player no ad is ready.
        activity1.ensureAdLoaded();
        Toast.makeText(activity1.getApplicationContext(), activity1.getString(R.string.no_ad_ready), Toast.LENGTH_LONG).show();
    }

    public static void showPhotoDialog(MengActivity1 activity1) {
        PhotoPickDialog photoPickDialog = new PhotoPickDialog(activity1);
        photoPickDialog.listener = new PhotoPickListener(activity1);
        photoPickDialog.show();
    }

    public static void addBackgroundFromPath(MengActivity1 activity1, String str) {
        activity1.importBackground(str);
    }

    /**
     * For nodes marked deleteAdd, tapping an already selected item on a single-image tab removes
     * it: the node's own position and every child position are removed, and the grid selection is
     * cleared. Every other case places the node. The checked value comes from onItemClick, where
     * it means the same grid cell was tapped twice.
     */
    public final void applyNode(Boolean checked, DataNode data, int choice, int currentTab) {
        if (data.getDeleteAdd()) {
            if (checked && !faceView.isMoreImageTab(currentTab)) {
                // second press on a selected item removes it
                removeSence(data.getTips(), currentTab);

                ArrayList<DataNode> list = data.getDataNode();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        DataNode item = list.get(i);
                        removeSence(item.getTips(), currentTab);
                    }
                }

                // The fragment for the current tab is cast to ImageViewFragment, so every part
                // page must be one.
                PuzzleViewAdapter partIconAdapter = ((ImageViewFragment) viewPageAdapter.getItem(currentTab)).getAdapter();
                partIconAdapter.setSelect(-1);
                partIconAdapter.notifyDataSetChanged();
            } else {
                System.out.println("data.getType()==1");
                placeNode(data, choice, currentTab);
            }
        } else {
            placeNode(data, choice, currentTab);
        }
    }

    /**
     * Undo and redo icons show "on" exactly when their stacks hold at least one snapshot. Call
     * this after any change to swaps or redos.
     */
    public void refreshUndoRedoIcons() {
        if (swaps.size() > 0) {
            undoButton.setImageResource(R.mipmap.undo_on);
        } else {
            undoButton.setImageResource(R.mipmap.undo_off);
        }

        if (redos.size() > 0) {
            redoButton.setImageResource(R.mipmap.redo_on);
        } else {
            redoButton.setImageResource(R.mipmap.redo_off);
        }
    }

    /**
     * The background is recorded under a new path in the app files directory, named "bg" plus the
     * current milliseconds and ".jpg", so each import gets its own name. It goes in at part
     * position 0 on the current page and is added to the adapter's background list.
     */
    public final void importBackground(String fileName) {
        String defaultFileName = AppUtil.getFilesDirPath(this) + "/bg" + System.currentTimeMillis() + ".jpg";
        ImageFileUtil.copyFile(new File(defaultFileName), new File(fileName));

        long currentTime = System.currentTimeMillis();
        addData2SencesList(defaultFileName, null, 0, currentPage, currentTime);
        viewPageAdapter.addBgData(defaultFileName);
    }

    /**
     * getMoveInfo first writes the current drag offsets into the records, so the saved puzzle
     * keeps the parts where the player moved them. The preview bitmap is saved under the same
     * name, and the repository is told about the save on a background thread.
     */
    public void savePuzzle(final String fileName) {
        try {
            faceView.getMoveInfo(senceRecords);
            PuzzleStorage.getInstance(getApplicationContext()).write(fileName, senceRecords);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is listed for a puzzle whose records were not written.
            return;
        }

        // save preview image
        AppUtil.saveBitmap(faceView.getPartsBitmap(), fileName);

        new Thread(new Runnable() {
            @Override
            public void run() {
                MengActivity1.this.dataLoader.onPuzzleSaved(fileName);
            }
        }).start();
    }

    /**
     * The unlock is stored in the LitePal table with the current time, which is what
     * loadActivityData orders by. The adapter is updated too, so the open grid shows it unlocked
     * right away.
     */
    public final void unlockItem(String itemId) {
        UnLock1DataSupport unitem = new UnLock1DataSupport();
        unitem.setName(itemId);
        unitem.setUnLockTime(System.currentTimeMillis());
        unitem.save();
        viewPageAdapter.addUnLock(itemId);
    }

    /**
     * Uses the time of the part last clicked on the canvas as the placement time for the new
     * colors.
     */
    public void applyColorSelection(List<Integer> colors, List<List<Integer>> partColors, String file, List<Integer> currentSences, int sencePos, int currentPart) {
        applySenceColors(colors, partColors, file, currentSences, sencePos, currentPart, faceView.getClickOnDrawListPosTime());
    }

    /**
     * Colors apply only when faceView already holds the given positions; otherwise the player is
     * told to place the parts first. Every record whose position is in currentSences gets the new
     * colors, per-part colors, color file and position list, so a later restore can replay them.
     */
    public void applySenceColors(List<Integer> colors, List<List<Integer>> partColors, String file, List<Integer> currentSences, int sencePos, int currentPart, long firstTime) {
        if (faceView.containsSences(currentSences)) {
            faceView.setColors(colors, partColors, file, currentSences, sencePos, currentPart, firstTime);

            for (int i = 0; i < senceRecords.size(); i++) {
                if (currentSences.contains(senceRecords.get(i).getSencePos())) {
                    senceRecords.get(i).setColorTo(colors);
                    senceRecords.get(i).setColorTos(partColors);
                    senceRecords.get(i).setSences(currentSences);
                    senceRecords.get(i).setColorFile(file);
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.place_parts_first), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The billing helper is built once, on first use, and later calls reuse it; the listener gets
     * a reference to it so purchase results can be processed. The shop's ad button asks for a
     * rewarded ad worth 3 coins.
     */
    public final void showBillingDialog() {
        if (billing == null) {
            billingListener = new BillingListener("meng1");
            billing = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(this, billingListener).build(this);
            billingListener.billingUtil = billing;
        }

        final BillingDialog billingDialog = new BillingDialog(this);
        // The ad button is marked unavailable when there is no loaded ad, when ads are not
        // allowed, or when the ad setup flag is off.
        billingDialog.adUnavailable = rewardedVideoAd == null || !rewardedVideoAd.isLoaded() || !AdsUtil.isRewardedAdsAllowed(this) || !showUnLockFirstCurrent;
        billingDialog.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(clickSound, openSound);
                switch (view.getId()) {
                    case R.id.shop_bt1:
                    case R.id.shop_bt2:
                    case R.id.shop_bt3:
                    case R.id.shop_bt4:
                    case R.id.shop_bt5:
                    case R.id.shop_super:
                        // Each shop button carries its product position as an Integer tag, which
                        // selects the in-app product to buy.
                        billing.purchaseInApp(MengActivity1.this, billing.getInAppSkuByPosition((Integer) view.getTag()));
                        break;
                    case R.id.shop_ad:
                        showRewardedAd(MengActivity1.this, 3);
                        break;
                    default:
                        break;
                }
            }
        };
        billingDialog.show();
    }

    /**
     * The coin-shortage dialog appears only when the player cannot afford the price and no
     * rewarded ad is loaded. Otherwise the unlock dialog appears with flags for which payment
     * paths are closed; for example, 30 coins against a price of 50 with a loaded ad shows the
     * unlock dialog with coinShortage set.
     */
    public final void onLockedItemClicked(DataNode data, int pageSelectedIndex) {
        int getCoin = PrefsUtil.getInt(this, "coin", 0);
        if (getCoin < data.getPrice() && (rewardedVideoAd == null || !rewardedVideoAd.isLoaded())) {
            CoinShortageDialog dialog = new CoinShortageDialog(this);
            dialog.listener = new CoinShortageListener(this);
            dialog.show();
            return;
        }

        // Stored so that unlockCurrentItem can place the item at the position that was clicked,
        // even after the ad callback arrives.
        this.unlockPosition = pageSelectedIndex;
        ItemUnlockDialog itemUnlockDialog = new ItemUnlockDialog(this, data.getLog());
        itemUnlockDialog.price = data.getPrice();
        Boolean coinShortage = getCoin < data.getPrice();
        Boolean adUnavailable = rewardedVideoAd == null || !rewardedVideoAd.isLoaded() || !AdsUtil.isRewardedAdsAllowed(this) || !showUnLockFirstCurrent;
        itemUnlockDialog.coinShortage = coinShortage;
        itemUnlockDialog.adUnavailable = adUnavailable;
        itemUnlockDialog.listener = new ItemUnlockListener(this, data);
        itemUnlockDialog.show();
    }

    /**
     * Shows the full image of the node in data, with the close sound on open and the open sound on
     * dismiss. It runs after a rewarded unlock when the ad closes.
     */
    public final void showUnlockPreview() {
        playSound(clickSound, closeSound);
        Bitmap bitmap = ImageFileUtil.loadFullBitmap(this, data.getLog());
        Dialog previewDialog = new ItemPreviewDialog(this, bitmap);
        previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playSound(clickSound, openSound);
            }
        });
        previewDialog.show();
    }

    /**
     * Places the current node with checked false, so placement cannot turn into removal. The
     * unlock is saved and the node is marked unlocked. For each two-prefix pair, the linked name
     * is unlocked too: with the pair "a/" and "b/", the log "a/hat.png" also unlocks "b/hat.png".
     */
    public final void unlockCurrentItem() {
        applyNode(Boolean.FALSE, data, unlockPosition, currentPage);
        unlockItem(data.getLog());
        data.setLock(false);
        // unlock linked item pairs as well
        if (listUnLockName != null) {
            for (int i = 0; i < listUnLockName.size(); i++) {
                List<String> list = listUnLockName.get(i);
                if (list.size() == 2) {
                    if (data.getLog().startsWith(list.get(0))) {
                        unlockItem(data.getLog().replace(list.get(0), list.get(1)));
                    } else if (data.getLog().startsWith(list.get(1))) {
                        unlockItem(data.getLog().replace(list.get(1), list.get(0)));
                    }
                }
            }
        }

        ((ImageViewFragment) viewPageAdapter.getItem(currentPage)).refreshAdapter();
    }

    /**
     * Empties both history stacks, the canvas and the records together, so undo cannot bring back
     * a state that was cleared.
     */
    public void clearBtn(View view) {
        redos.clear();
        swaps.clear();
        faceView.clear();
        senceRecords.clear();
        refreshUndoRedoIcons();
        viewPageAdapter.setSelecteds(senceRecords);
    }

    /**
     * Every finger lift spawns a particle burst at the raw screen position before the event goes
     * on to the window's views. The activity's own onTouchEvent runs only when no view consumed
     * the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // particle burst where the finger was lifted
            ParticleSystem emitter = new ParticleSystem(this, 1000, R.mipmap.particle, 300L);
            emitter.setSpeedModuleAndAngleRange(0.05F, 0.2F, 0, 360);
            emitter.setRotationSpeed(30.0F);
            emitter.setAcceleration(0.0F, 90);
            emitter.emit((int) ev.getRawX(), (int) ev.getRawY(), 200, 200);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 11 returns a list of paths and request 12 a single path, and each is imported
        // as a background.
        if (requestCode == 11 && resultCode == RESULT_OK && intent != null) {
            Iterator<String> iterator = intent.getStringArrayListExtra("result").iterator();
            while (iterator.hasNext()) {
                importBackground(iterator.next());
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK && intent != null) {
            importBackground(intent.getStringExtra("result"));
        }
        // Requests other than 1 are checked for the crop result (2). Request 1 carries a saved
        // puzzle path under "Key" and a mode under "key"; the two keys differ only in case.
        if (requestCode != 1) {
            if (requestCode == 2 && resultCode == RESULT_OK) {
                Toast.makeText(this, "Photo cropped!", Toast.LENGTH_LONG).show();
                final String path = intent.getExtras().getString("path");
                Toast.makeText(this, "Photo:" + path, Toast.LENGTH_LONG).show();
                // The new background is added 20 ms later through a post on the canvas, so it runs
                // on the UI thread after this callback has returned.
                canvas.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addBackgroundFromPath(MengActivity1.this, path);
                    }
                }, 20L);
                Log.d("Activity", "Crop Uri in path: data");
            }
        } else if (intent != null) {
            final String fPath = intent.getExtras().getString("Key");
            final String mode = intent.getStringExtra("key");
            // A "random" mode builds a random look; any other mode restores the puzzle named by
            // the path extra.
            canvas.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ("random".equals(mode)) {
                        randomBtn(null);
                    } else {
                        restorePuzzle(MengActivity1.this, fPath);
                    }
                }
            }, 20L);
        }
    }

    /**
     * When the color panel is open, Back closes it and returns to the part tabs instead of leaving
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (colorSenceGrid != null && colorSenceGrid.getVisibility() == View.VISIBLE) {
            colorSenceGrid.setVisibility(View.GONE);
            colorTabBar.setVisibility(View.GONE);
            partTabBar.setVisibility(View.VISIBLE);
            colorShow.setImageResource(R.mipmap.color_closed);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tab icons and header buttons share this handler. The style toggle plays its own sound, and
     * every other view plays the open sound.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        playSound(clickSound, id == R.id.style_toggle ? toggleSound : openSound);
        // tab icon ids start at 3000
        if (id < 4000) {
            // Tab icon ids are 3000 + index, so 3002 selects page 2. Generated resource ids are
            // far larger, so only tab icons pass the test above.
            int page = id % 1000;
            // Set before changing the page so onPageSelected does not scroll the tab strip, which
            // the tap already shows.
            tabClicked = Boolean.TRUE;
            viewPager.setCurrentItem(page);
            if (colorSenceGrid != null && colorSenceGrid.getVisibility() == View.VISIBLE) {
                colorSenceGrid.setVisibility(View.GONE);
                colorTabBar.setVisibility(View.GONE);
                partTabBar.setVisibility(View.VISIBLE);
                colorShow.setImageResource(R.mipmap.color_closed);
            }
        }
        if (id != R.id.style_toggle) {
            switch (id) {
                case R.id.lottery_btn:
                    BaseActivity.openActivity(this, LotteryActivity.class);
                    break;
                case R.id.shop_btn:
                    showBillingDialog();
                    break;
                case R.id.redo_btn:
                    redoBtn(view);
                    break;
                case R.id.undo_btn:
                    undoBtn(view);
                    break;
                case R.id.color_btn:
                    // The color panel opens only on tabs that have a color config. Pressing the
                    // button again closes it and returns to the part tabs.
                    if (viewPageAdapter.getLayerData(viewPager.getCurrentItem()).getColorConfig().size() > 0) {
                        if (colorSenceGrid != null && colorSenceGrid.getVisibility() == View.VISIBLE) {
                            colorSenceGrid.setVisibility(View.GONE);
                            colorTabBar.setVisibility(View.GONE);
                            partTabBar.setVisibility(View.VISIBLE);
                            colorShow.setImageResource(R.mipmap.color_closed);
                        } else {
                            colorShow.setImageResource(R.mipmap.color_open);
                            int currentItem = viewPager.getCurrentItem();
                            // The color grid is built once from "config_color.json" with adapter
                            // type 2. onItemClick reads that type to treat its clicks as colors.
                            if (colorAdapter == null || colorSenceGrid == null) {
                                ArrayList<DataNode> list = dataLoader.loadColorConfig("config_color.json");
                                colorAdapter = new PuzzleViewAdapter(this, 2, currentItem);
                                colorAdapter.setLoadImageList(list);
                                colorAdapter.setChildWidth(96, 96);
                                colorSenceGrid = (GridView) findViewById(R.id.color_grid);
                                colorSenceGrid.setAdapter(colorAdapter);
                                colorSenceGrid.setOnItemClickListener(this);
                                colorSenceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                            }
                            // Both select calls run on every open, so no color appears selected
                            // from the previous session.
                            colorAdapter.setSelect(-1);
                            colorAdapter.setSelect("");
                            colorAdapter.notifyDataSetChanged();
                            colorSenceGrid.setVisibility(View.VISIBLE);
                            partTabBar.setVisibility(View.GONE);
                            colorTabBar.setVisibility(View.VISIBLE);
                            colorTabIndex = 0;
                            // The color tab bar is rebuilt for the current part tab on every open,
                            // with the first entry highlighted. colorSences starts from that
                            // entry's tips.
                            colorTabBar.removeAllViews();
                            LayoutInflater layoutInflater = getLayoutInflater();
                            List<TabConfig.ColorItem> colorConfig = tabConfigs.get(viewPager.getCurrentItem()).getColorConfig();
                            colorIcons = new ImageView[colorConfig.size()];
                            for (int i = 0; i < colorConfig.size(); i++) {
                                View itemView = layoutInflater.inflate(R.layout.tab_item, null);
                                itemView.setBackgroundColor(AppUtil.getColor(this, R.color.tab_item_background));
                                ImageView iconView = (ImageView) itemView.findViewById(R.id.tab_icon);
                                Bitmap bitmap;
                                if (i == 0) {
                                    colorSences = colorConfig.get(i).getTips();
                                    bitmap = ImageFileUtil.loadBitmap(this, colorConfig.get(colorTabIndex).getIcon().replace(".png", "_p.png"));
                                } else {
                                    bitmap = ImageFileUtil.loadBitmap(this, colorConfig.get(i).getIcon());
                                }
                                iconView.setImageBitmap(bitmap);
                                // Each icon carries two tags: the plain tag holds the tip
                                // positions it colors, and the keyed tag holds its index in the
                                // bar.
                                iconView.setTag(colorConfig.get(i).getTips());
                                iconView.setTag(R.id.tag_color_index, i);
                                iconView.setOnClickListener(new ColorItemClickListener(this, colorConfig));
                                colorIcons[i] = iconView;
                                colorTabBar.addView(itemView);
                            }
                        }
                    }
                    break;
                case R.id.save_btn:
                    // The photo dialog opens only after the write-storage permission is granted; a
                    // denial does nothing.
                    PermissionHelper.request(this, 1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    showPhotoDialog(MengActivity1.this);
                                }

                                @Override
                                public void onDenied() {
                                }
                            });
                    break;
                case R.id.random_btn:
                    randomBtn(view);
                    break;
                case R.id.reset_btn: {
                    PuzzleResetDialog resetDialog = new PuzzleResetDialog(this);
                    resetDialog.titleRes = R.mipmap.reset_title;
                    resetDialog.setCanceledOnTouchOutside(false);
                    resetDialog.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialog_btn_ok) {
                                // The reset runs 330 ms after OK, through a post on the canvas,
                                // and its sound plays once the parts are back.
                                canvas.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetBtn(null);
                                        playSound(clickSound, resetSound);
                                    }
                                }, 330L);
                            }
                        }
                    };
                    resetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playSound(clickSound, openSound);
                        }
                    });
                    resetDialog.show();
                    break;
                }
                case R.id.options_btn: {
                    OptionsDialog optionsDialog = new OptionsDialog(this);
                    optionsDialog.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playSound(clickSound, openSound);
                            // Each toggle flips its flag, stores it in preferences and swaps the
                            // button image. The music and sound toggles also broadcast the new
                            // value so other screens follow it.
                            if (v.getId() != R.id.dialog_btn_ad) {
                                if (v.getId() == R.id.options_music) {
                                    bgSound = !bgSound;
                                    EventBus.getDefault().post(new SoundSettingEvent(bgSound));
                                    PrefsUtil.putBoolean(getApplicationContext(), "bgIsSong", bgSound);
                                    ((ImageView) v).setImageResource(bgSound ? R.drawable.music_on : R.drawable.music_off);
                                    // Starts or pauses the background music only when its state
                                    // differs from the new setting, so a repeated tap does
                                    // nothing.
                                    if (mediaPlayer != null) {
                                        if (bgSound) {
                                            if (mediaPlayer.isPlaying()) {
                                                return;
                                            }
                                            mediaPlayer.start();
                                        } else {
                                            if (!mediaPlayer.isPlaying()) {
                                                return;
                                            }
                                            mediaPlayer.pause();
                                        }
                                    }
                                } else if (v.getId() == R.id.options_sound) {
                                    clickSound = !clickSound;
                                    EventBus.getDefault().post(new ClickSoundEvent(clickSound));
                                    PrefsUtil.putBoolean(getApplicationContext(), "clickIsSong", clickSound);
                                    ((ImageView) v).setImageResource(clickSound ? R.drawable.sound_on : R.drawable.sound_off);
                                } else if (v.getId() == R.id.options_move) {
                                    movePart = !movePart;
                                    faceView.setMoveView(movePart);
                                    PrefsUtil.putBoolean(getApplicationContext(), "movePart", movePart);
                                    ((ImageView) v).setImageResource(movePart ? R.drawable.move_part_on : R.drawable.move_part_off);
                                } else if (v.getId() == R.id.options_exit) {
                                    finish();
                                }
                            }
                        }
                    };
                    optionsDialog.show();
                    break;
                }
                case R.id.gift_btn: {
                    // A click within 15 minutes of the last gift is ignored. A negative elapsed
                    // time, when the stored time is later than now, lets the gift through.
                    long elapsed = (System.currentTimeMillis() - PrefsUtil.getLong(getApplicationContext(), "preClickTime", 0L));
                    // the free gift is available once every 15 minutes
                    if (elapsed < 900000 && elapsed >= 0) {
                        break;
                    }
                    final AdChoiceDialog giftDialog = new AdChoiceDialog(this);
                    giftDialog.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playSound(clickSound, openSound);
                            switch (v.getId()) {
                                case R.id.dialog_btn_ad:
                                    if (AdsUtil.isRewardedAdsAllowed(getApplicationContext())) {
                                        RewardedVideoAd ad = rewardedVideoAd;
                                        // Taking the gift through an ad records the claim time,
                                        // restarts the waiting display and marks the ad as a gift,
                                        // then promises 10 coins. If no ad is loaded, only a toast
                                        // is shown.
                                        if (ad != null && ad.isLoaded()) {
                                            giftDialog.dismiss();
                                            PrefsUtil.putLong(getApplicationContext(), "preClickTime", System.currentTimeMillis());
                                            startHintTimer();
                                            giftReward = true;
                                            showRewardedAd(MengActivity1.this, 10);
                                            // Tagged with this class so the handler here skips its
                                            // own event while other screens restart their gift
                                            // timers.
                                            EventBus.getDefault().post(new ResetTimerEvent(MengActivity1.this.getClass().toString()));
                                            break;
                                        }
                                    }
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_ad_ready), Toast.LENGTH_LONG).show();
                                    break;
                                case R.id.dialog_btn_ok:
                                    giftDialog.dismiss();
                                    PrefsUtil.putLong(getApplicationContext(), "preClickTime", System.currentTimeMillis());
                                    startHintTimer();
                                    // The plain gift pays 5 coins through the counting animation,
                                    // which also stores them.
                                    startCoinCountdown(5);
                                    EventBus.getDefault().post(new ResetTimerEvent(MengActivity1.this.getClass().toString()));
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    giftDialog.show();
                    break;
                }
                default:
                    break;
            }
        } else {
            // The style toggle flips the stored style, swaps the page fragments and replaces the
            // candidate list of each tab that has a second style. A tab's list is found by
            // matching the tips of its first node.
            boolean toggled = !PrefsUtil.getBoolean(getApplicationContext(), "toggle_style", false);
            PrefsUtil.putBoolean(getApplicationContext(), "toggle_style", toggled);
            styleToggle.setBackgroundResource(toggled ? R.mipmap.style_b : R.mipmap.style_a);
            viewPageAdapter.toggleFragments(this);
            for (int i = 0; i < tabConfigs.size(); i++) {
                TabConfig tab = tabConfigs.get(i);
                if (!TextUtils.isEmpty(tab.getNextBUrl())) {
                    for (int k = 0; k < tabList.size(); k++) {
                        if (tab.getTips() == tabList.get(k).get(0).getTips()) {
                            tabList.get(k).clear();
                            tabList.get(k).addAll(dataLoader.loadNextNodes(tab));
                            break;
                        }
                    }
                }
            }
            final ImageView switchView = (ImageView) findViewById(R.id.switch_anim);
            final AnimationDrawable switchAnim = (AnimationDrawable) switchView.getBackground();
            switchView.setVisibility(View.VISIBLE);
            switchAnim.start();
            // The switch animation plays for 1200 ms and is then hidden and stopped.
            switchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchView.setVisibility(View.GONE);
                    switchAnim.stop();
                }
            }, 1200L);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        openSound = soundPool.load(this, R.raw.open_sound, 1);
        toggleSound = soundPool.load(this, R.raw.toggle_sound, 1);
        deleteSound = soundPool.load(this, R.raw.delete_sound, 1);
        resetSound = soundPool.load(this, R.raw.reset_sound, 1);
        closeSound = soundPool.load(this, R.raw.close_sound, 1);
        // Music, click sound and part moving default to on when nothing is stored yet.
        bgSound = getSharedPreferences("ANDROID_UTIL_CODE", MODE_PRIVATE).getBoolean("bgIsSong", true);
        clickSound = getSharedPreferences("ANDROID_UTIL_CODE", MODE_PRIVATE).getBoolean("clickIsSong", true);
        movePart = getSharedPreferences("ANDROID_UTIL_CODE", MODE_PRIVATE).getBoolean("movePart", true);
        mediaPlayer = MediaPlayer.create(this, R.raw.background_music);
        mediaPlayer.setLooping(true);
        dataLoader = new ConfigRepository(this);
        setContentView(R.layout.activity_meng1);
        String coinText = "" + PrefsUtil.getInt(this, "coin", 0);
        View coinView = findViewById(R.id.coin_text);
        if (coinView instanceof TextView) {
            ((TextView) coinView).setText(coinText);
        }
        coinDisplay = (TextView) coinView;
        headBar = (LinearLayout) findViewById(R.id.head_bar);
        canvas = (ImageView) findViewById(R.id.canvas);
        giftButton = (ImageView) bindClickView(R.id.gift_btn, Boolean.TRUE);
        timeDisplay = (Chronometer) findViewById(R.id.time_display);
        bindClickView(R.id.options_btn, Boolean.TRUE);
        redoButton = (ImageView) bindClickView(R.id.redo_btn, Boolean.TRUE);
        undoButton = (ImageView) bindClickView(R.id.undo_btn, Boolean.TRUE);
        colorShow = (ImageView) bindClickView(R.id.color_btn, Boolean.TRUE);
        bindClickView(R.id.save_btn, Boolean.TRUE);
        bindClickView(R.id.random_btn, Boolean.TRUE);
        bindClickView(R.id.reset_btn, Boolean.TRUE);
        rewardAnimView = (ImageView) bindClickView(R.id.shop_btn, Boolean.TRUE);
        bindClickView(R.id.lottery_btn, Boolean.TRUE);
        styleToggle = (ImageView) bindClickView(R.id.style_toggle, Boolean.TRUE);
        boolean toggled = PrefsUtil.getBoolean(getApplicationContext(), "toggle_style", false);
        styleToggle.setBackgroundResource(toggled ? R.mipmap.style_b : R.mipmap.style_a);
        // This tag records which way the style button was last moved: 1 after sliding down by 80
        // dp, 0 after coming back. onPageSelected reads it to animate only on a change.
        styleToggle.setTag(1);
        canvas.setBackgroundColor(getResources().getColor(R.color.canvas_background));
        canvas.setScaleType(ImageView.ScaleType.FIT_XY);
        canvas.setOnTouchListener(this);
        // The canvas view is sized from the screen width and draws into the canvas ImageView.
        faceView = new FaceChangView(getApplicationContext(), DeviceUtil.getScreenWidth());
        faceView.setMoveView(movePart);
        faceView.setShowView(canvas);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabHorizontal = (HorizontalScrollView) findViewById(R.id.tab_scroll);
        partTabBar = (LinearLayout) findViewById(R.id.part_tab_bar);
        colorTabBar = (LinearLayout) findViewById(R.id.color_tab_bar);
        deleteArea = (ImageView) findViewById(R.id.delete_area);
        new GestureDetector(this, new ScrollFlingListener(tabHorizontal));
        giftView = giftButton;
        String loginKey = AppUtil.getLoginKey(0);
        // The daily login reward dialog appears while today's login key is still unset in
        // preferences.
        if (!getSharedPreferences("ANDROID_UTIL_CODE", MODE_PRIVATE).getBoolean(loginKey, false)) {
            int loginDay = PrefsUtil.getInt(this, "loginDay", 0);
            LoginRewardDialog dialog = new LoginRewardDialog(this, loginDay);
            dialog.listener = new LoginDayListener(this, loginDay);
            dialog.show();
        }
        dataLoader.showCoinCount("" + PrefsUtil.getInt(this, "coin", 0), coinDisplay);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadActivityData(MengActivity1.this);
            }
        }).start();
        // A fresh ad setup starts with no ad instance and the flag off. initAd then sets both
        // according to whether rewarded ads are allowed.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        rewardedVideoAd = null;
        showUnLockFirstCurrent = false;
        initAd();
        startHintTimer();
    }

    @Override
    public void onDestroy() {
        // Posted while this screen is still registered, so every subscribed screen, this one
        // included, receives it before unregistering.
        EventBus.getDefault().post(new FinishEvent());
        EventBus.getDefault().unregister(this);
        senceRecords.clear();
        mediaPlayer.release();
        soundPool.release();
        canvas.setImageBitmap(null);
        faceView.clear();
        if (billing != null) {
            billing.onDestroy(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        throw null;
    }

    /**
     * Handles clicks from both part grids (type 1) and the color grid (type 2). A state is pushed
     * onto the undo stack before anything changes, and the redo stack is emptied afterwards, so a
     * new action cuts off the redo history. Select equal to PreSelect means the same cell was
     * tapped twice.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PuzzleViewAdapter puzzleViewAdapter = (PuzzleViewAdapter) parent.getAdapter();
        puzzleViewAdapter.setSelect(position);
        puzzleViewAdapter.notifyDataSetInvalidated();
        int Select = puzzleViewAdapter.getSelect();
        int PreSelect = puzzleViewAdapter.getPreSelect();
        Boolean EnabledDelete = Select == PreSelect;

        DataNode item = (DataNode) puzzleViewAdapter.getItem(position);
        data = item;
        if (item != null) {
            choiceLog = item.getLog();
        }

        int type = puzzleViewAdapter.getType();

        playSound(clickSound, openSound);

        // keep a copy of the current state for undo
        ArrayList<SenceRecord> cloneDrawPartListData = new ArrayList<>();
        // Drag offsets are pulled into the records first, so the undo snapshot keeps the parts'
        // current positions.
        faceView.getMoveInfo(senceRecords);
        for (int i = 0; i < senceRecords.size(); i++) {
            cloneDrawPartListData.add(senceRecords.get(i).clone());
        }
        swaps.add(cloneDrawPartListData);

        if (type == 1) {
            if (item.isLock()) {
                onLockedItemClicked(item, position);
            } else {
                applyNode(EnabledDelete, item, position, currentPage);
            }
        } else if (type == 2) {
            int tabEntity = currentPage;

            // The first color cell opens the color picker, prefilled with the colors already on
            // this group. A clear icon or a second tap on the same cell removes colors from
            // colorSences; any other cell applies its own colors.
            if (position == 0) {
                collectSelectedColors();

                ColorPickDialog colorPickDialog = new ColorPickDialog(this);
                colorPickDialog.titleRes = rewardedDialogTitleRes;
                colorPickDialog.height = findViewById(R.id.bottom_bar).getHeight();
                colorPickDialog.listener = new ColorGroupListener(this);
                colorPickDialog.clearListener = new ColorClearListener(this);
                colorPickDialog.show();
            } else if (item.getLog().endsWith("/clear.png")) {
                ArrayList<Integer> select = new ArrayList<>();
                select.addAll(colorSences);
                applyColorSelection(null, null, null, select, 0, tabEntity);
            } else if (EnabledDelete) {
                ArrayList<Integer> select = new ArrayList<>();
                select.addAll(colorSences);
                applyColorSelection(null, null, null, select, 0, tabEntity);

                PuzzleViewAdapter puzzleAdapter = this.colorAdapter;
                puzzleAdapter.setSelect(-1);
                puzzleAdapter.notifyDataSetChanged();
            } else {
                ArrayList<Integer> select = new ArrayList<>();
                select.addAll(colorSences);
                applyColorSelection(item.getColorNode(), item.getColorNodes(), item.getLog(), select, 0, tabEntity);
            }
        }

        if (redos.size() > 0) {
            redos.clear();
        }
        refreshUndoRedoIcons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A new intent refreshes the ad setup and is then handled like a first launch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initAd();
        handleIntent(intent);
    }

    /**
     * The tab strip scrolls so the selected icon is at its left edge: page 3 with 120-pixel icons
     * targets 360, and only the difference from the current scroll is passed. Icons are measured
     * with unspecified size because they may not be laid out yet.
     */
    @Override
    public void onPageSelected(final int position) {
        currentPage = position;

        if (tabClicked) {
            tabClicked = Boolean.FALSE;
        } else {
            View tabItem = findViewById(position + 3000);
            tabItem.measure(0, 0);
            int tabWidth = tabItem.getMeasuredWidth();
            int target = position % 100 * tabWidth;
            tabHorizontal.smoothScrollBy(target - tabHorizontal.getScrollX(), 0);
        }
        // The color button shows closed on tabs that have colors and the none image on tabs
        // without.
        if (viewPageAdapter.getLayerData(viewPager.getCurrentItem()).getColorConfig().size() > 0) {
            colorShow.setImageResource(R.mipmap.color_closed);
        } else {
            colorShow.setImageResource(R.mipmap.color_none);
        }

        // The previous tab gets its plain icon back, then the new tab gets its "_p" highlighted
        // icon. tabIndex moves between the two steps.
        Bitmap bitmap1 = ImageFileUtil.loadBitmap(this, tabConfigs.get(tabIndex).getLog());
        tabIcons[tabIndex].setImageBitmap(bitmap1);
        tabIndex = position;

        Bitmap bitmap = ImageFileUtil.loadBitmap(this, tabConfigs.get(position).getLog().replace(".png", "_p.png"));
        tabIcons[tabIndex].setImageBitmap(bitmap);
        refreshTabFragment(position);

        // 500 ms later the style button slides into view on tabs that have a second style and out
        // on tabs that do not. The tag check makes it move only when the state changes.
        styleToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                int tag = (Integer) styleToggle.getTag();
                float px = DensityUtil.dp2px(getApplicationContext(), 80.0F);
                if (TextUtils.isEmpty(tabConfigs.get(position).getNextBUrl())) {
                    if (tag == 0) {
                        styleToggle.setTag(1);
                        animator = ObjectAnimator.ofFloat(styleToggle, "translationY", new float[]{0.0F, px, px});
                        animator.setDuration(800L);
                        animator.start();
                    }
                } else if (tag == 1) {
                    styleToggle.setTag(0);
                    animator = ObjectAnimator.ofFloat(styleToggle, "translationY", new float[]{px, 0.0F, 0.0F});
                    animator.setDuration(800L);
                    animator.start();
                }
            }
        }, 500L);
    }

    /**
     * Pauses the ad and the music while the screen is hidden; onResume starts them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        RewardedVideoAd ad = rewardedVideoAd;
        if (ad != null) {
            ad.pause(this);
        }
        mediaPlayer.pause();
    }

    /**
     * Rebuilds from what onSaveInstanceState and onStop wrote: the image cache is refilled from
     * two parallel lists, and the "temp" records are restored. The first tab is shown at 500 ms,
     * then the current tab at 700 ms, so both fragments refresh after their views exist.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Toast.makeText(getApplicationContext(), "onRestoreInstanceStateM1", Toast.LENGTH_LONG).show();

        ArrayList unSaveUiList = new ArrayList<>();
        ArrayList imgInfoList = new ArrayList<>();
        ArrayList keyPaths = new ArrayList<>();
        try {
            imgInfoList = (ArrayList) PuzzleStorage.getInstance().read("imgInfo");
            keyPaths = (ArrayList) PuzzleStorage.getInstance().read("imgInfoKey");
            unSaveUiList = (ArrayList) PuzzleStorage.getInstance().read("layer");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ImageCache.cache.size() == 0) {
            SimpleArrayMap cache = ImageCache.cache;
            // Paths and image infos are written in the same order, so entry i of each list belongs
            // together.
            for (int i = 0; i < imgInfoList.size(); i++) {
                cache.put(keyPaths.get(i), imgInfoList.get(i));
            }
        }

        headBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabIcons[0].performClick();
                refreshTabFragment(0);
                restorePuzzle(MengActivity1.this, "temp");
            }
        }, 500L);

        headBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabIcons[viewPager.getCurrentItem()].performClick();
                refreshTabFragment(viewPager.getCurrentItem());
            }
        }, 700L);

        if (ImageCache.cache.size() == 0) {
            tabConfigs.addAll(unSaveUiList);
        }
        getSupportFragmentManager().getFragments().clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bgSound) {
            mediaPlayer.start();
        }
        initAd();
    }

    @Override
    public void onRewarded(RewardItem item) {
        adEventTracker.markRewardedGotTime();
        rewarded = true;
        if (unlockByReward) {
            unlockCurrentItem();
        } else {
            PrefsUtil.putInt(this, "coin", PrefsUtil.getInt(this, "coin", 0) + rewardAmountPending);
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        adEventTracker.onAdClosed();
        ensureAdLoaded();
        if (unlockByReward) {
            unlockByReward = false;
            if (rewarded) {
                showUnlockPreview();
            }
        } else {
            int amount = this.rewardAmountPending;
            if (amount > 0 && giftReward && !rewarded) {
                startCoinCountdown(amount / 2);
            } else if (rewarded) {
                int coins = PrefsUtil.getInt(this, "coin", 0);
                int pending = this.rewardAmountPending;
                rewardAnimView.setBackgroundResource(R.drawable.reward_coin_animation);
                rewardAnim = (AnimationDrawable) rewardAnimView.getBackground();
                rewardAnim.start();
                coinTicks = 0;
                // One tick per coin over about a second: 10 coins tick every 100 ms. The task
                // starts from the total before the reward so the shown count climbs to the stored
                // value.
                int rate = 1000 / pending;
                Timer timer = new Timer();
                RewardCountdownTask task = new RewardCountdownTask(this, coins - pending, pending, timer);
                timer.schedule(task, rate, rate);
                AppUtil.playOnce(this, R.raw.coin_sound);
            }
        }
        rewarded = false;
        giftReward = false;
        rewardType = 0;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // No listener yet when the first load fails; it is made on the first load.
        if (adEventTracker != null) {
            adEventTracker.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        adEventTracker.onAdLeftApplication();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (adEventTracker == null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("OP_ACT", "" + getLocalClassName());
            map.put("OP_NAME", "OP_NAME");
            map.put("OP_DETAIL", "OP_DETAIL");
            map.put("ADS_TYPE", "Rewarded");
            adEventTracker = new AdEventTracker(map);
        }
        adEventTracker.onAdLoaded();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Clearing the flag here means a reward from an earlier showing cannot count for this one.
        adEventTracker.onAdOpened();
        rewarded = false;
    }

    @Override
    public void onRewardedVideoCompleted() {
        adEventTracker.markRewardedCompletedTime();
    }

    @Override
    public void onRewardedVideoStarted() {
        adEventTracker.markRewardedStartedTime();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ArrayList<ImageInfo> imgInfoList = new ArrayList<>();
        ArrayList<String> keyPaths = new ArrayList<>();

        for (String key : ImageCache.cache.keySet()) {
            imgInfoList.add((ImageInfo) ImageCache.cache.get(key));
            keyPaths.add(key);
        }

        try {
            PuzzleStorage.getInstance().write("imgInfo", imgInfoList);
            PuzzleStorage.getInstance().write("imgInfoKey", keyPaths);
            PuzzleStorage.getInstance().write("layer", tabConfigs);
        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if (bgSound && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        try {
            PuzzleStorage.getInstance(getApplicationContext()).write("temp", senceRecords);
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean onTouchEvent = faceView.onTouchEvent(event, tabConfigs.get(currentPage).getTips(), currentPage);
        int action = event.getAction();
        String idleColor = "#EEFFAEB9";
        if (action == MotionEvent.ACTION_DOWN) {
            if (onTouchEvent) {
                deleteArea.setVisibility(View.VISIBLE);
                deleteArea.setBackgroundColor(Color.parseColor("#EEFFAEB9"));
            }
        } else if (action == MotionEvent.ACTION_UP) {
            deleteArea.setVisibility(View.GONE);
            // dropped onto the delete area: remove the dragged part
            if (deleteRect.contains(event.getRawX(), event.getRawY())) {
                FaceDateView deleted = faceView.deleteClickSence();
                ArrayList<SenceRecord> list = new ArrayList<>();
                for (int i = 0; i < senceRecords.size(); i++) {
                    if (senceRecords.get(i).time == deleted.getTime()) {
                        list.add(senceRecords.get(i));
                    }
                }
                senceRecords.removeAll(list);
                ((ImageViewFragment) viewPageAdapter.getItem(deleted.getTabPos())).getAdapter().setSelect(null);
                playSound(clickSound, deleteSound);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            Boolean inside = deleteRect.contains(event.getRawX(), event.getRawY());
            // The delete area is recolored only when the finger crosses its edge: one color
            // inside, the idle color outside.
            if (inside != inDeleteArea) {
                deleteArea.setBackgroundColor(Color.parseColor(inside ? "#EEFF4040" : idleColor));
                inDeleteArea = inside;
            }
        }
        return onTouchEvent;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (deleteRect == null || deleteLocation == null) {
            deleteRect = new RectF();
            deleteLocation = new int[2];
        }
        deleteArea.getLocationInWindow(deleteLocation);
        deleteRect.set(deleteLocation[0], deleteLocation[1],
                deleteArea.getMeasuredWidth() + deleteLocation[0],
                deleteArea.getMeasuredHeight() + deleteLocation[1]);
    }

    /**
     * Adds amount coins one per tick over about a second, so 5 coins tick every 200 ms. Each tick
     * stores the new total, shows it and broadcasts it. The tick that reaches amount still adds
     * its coin, then cancels the timer and restores the still image on the UI thread. Ticks run on
     * the Timer's thread.
     */
    public final void startCoinCountdown(final int amount) {
        rewardAnimView.setBackgroundResource(R.drawable.reward_coin_animation);
        rewardAnim = (AnimationDrawable) rewardAnimView.getBackground();
        rewardAnim.start();

        coinTicks = 0;
        int rate = 1000 / amount;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (++coinTicks >= amount) {
                    rewardAnimView.post(new Runnable() {
                        @Override
                        public void run() {
                            rewardAnimView.setBackgroundResource(R.mipmap.coin_still);
                        }
                    });
                    rewardAnim.stop();
                    timer.cancel();
                }
                int coins = PrefsUtil.getInt(MengActivity1.this, "coin", 0) + 1;
                PrefsUtil.putInt(MengActivity1.this, "coin", coins);
                dataLoader.showCoinCount("" + coins, coinDisplay);
                // Tagged with this class so this screen's own handler ignores the update while
                // other screens show the new total.
                EventBus.getDefault().post(new CoinUpdateEvent(MengActivity1.class.toString(), coins));
            }
        };
        timer.schedule(task, rate, rate);
        AppUtil.playOnce(this, R.raw.coin_sound);
    }

    /**
     * The node and its children are recorded with one shared time, so drag-delete and faceView
     * treat them as one placement. On single-image tabs, the positions faceView reports for this
     * placement are then removed. On multi-image tabs, the "icon/clear.png" item removes every
     * reported position instead.
     */
    public void placeNode(DataNode data, int choice, int currentPart) {
        long time = System.currentTimeMillis();

        String icon = data.getIcon();
        // A node without an icon adds nothing, though the removal steps below still run.
        if (icon != null && data.getIcon().length() > 0) {
            addData2SencesList(data.getIcon(), data.getColorNode(), data.getTips(), currentPart, time);

            ArrayList<DataNode> list = data.getDataNode();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    DataNode item = list.get(i);
                    addData2SencesList(item.getIcon(), item.getColorNode(), item.getTips(), currentPart, time);
                }
            }
        }

        ArrayList<Integer> tipParts = faceView.getSence(data.getTips(), currentPart, time);

        if (!faceView.isMoreImageTab(currentPart)) {
            for (int i = 0; i < tipParts.size(); i++) {
                removeSence(tipParts.get(i), currentPart);
            }
        }

        if (faceView.isMoreImageTab(currentPart) && "icon/clear.png".equals(data.getLog())) {
            ArrayList<Integer> clearParts = faceView.getSence(data.getTips(), currentPart);
            for (int i = 0; i < clearParts.size(); i++) {
                removeSence(clearParts.get(i), currentPart);
            }
        }
    }

    public final void addData2SencesList(String imgPath, List<Integer> colors, int sencePos, int tabPos, long time) {
        Boolean flag1stRepetition = Boolean.FALSE;

        // On single-image tabs each position keeps at most one record, and a new image replaces
        // the old one in place, taking the new time as the canvas part does (drag-delete matches
        // records on it). Multi-image tabs always append, so duplicates of a position are
        // allowed there.
        if (!faceView.isMoreImageTab(tabPos)) {
            for (int i = 0; i < senceRecords.size(); i++) {
                if (senceRecords.get(i).getSencePos() == sencePos) {
                    senceRecords.get(i).setFilename(imgPath);
                    senceRecords.get(i).setColorFrom(colors);
                    senceRecords.get(i).setTime(time);
                    flag1stRepetition = Boolean.TRUE;
                    break;
                }
            }
        }

        if (!flag1stRepetition) {
            senceRecords.add(new SenceRecord(sencePos, colors, tabPos, imgPath, time));
        }

        // position 0 is the background
        if (sencePos == 0) {
            if (imgPath.equals("my_wp_add1")) {
                dataLoader.createBlankImage(FaceChangView.getWantH(), FaceChangView.getWantW(), 11);
            } else {
                faceView.setBackground(imgPath);
            }
        } else {
            faceView.addSenceDraw(imgPath, colors, sencePos, tabPos, time);
        }
    }

    /**
     * Clears everything, then picks one random node per tab and records it together with its
     * children under one time. A pick of index 0 moves to 1 when the first node's tips are 0, so a
     * draw of 0 from five nodes uses node 1. Each tab list must be non-empty, because nextInt
     * rejects a bound of 0.
     */
    public void randomBtn(View view) {
        redos.clear();
        swaps.clear();
        faceView.clear();
        senceRecords.clear();
        refreshUndoRedoIcons();
        for (int i = 0; i < tabList.size(); i++) {
            ArrayList<DataNode> idles = tabList.get(i);
            int tabPos = senceId.get(i);
            int posNum = rand.nextInt(idles.size());
            if (posNum == 0 && idles.get(0).getTips() == 0) {
                posNum = 1;
            }

            long time = System.currentTimeMillis();
            DataNode data = idles.get(posNum);
            addData2SencesList(data.getIcon(), data.getColorNode(), data.getTips(), tabPos, time);

            if (data.getTips() == 1 || data.getTips() == 19) {
            }

            ArrayList<DataNode> list = data.getDataNode();
            if (list != null && list.size() > 0) {
                for (int k = 0; k < list.size(); k++) {
                    DataNode item = list.get(k);
                    addData2SencesList(item.getIcon(), item.getColorNode(), item.getTips(), tabPos, time);
                }
            }
        }
        viewPageAdapter.setSelecteds(senceRecords);
    }

    /**
     * Takes the newest redo snapshot and pushes the current state, with its drag offsets, onto the
     * undo stack, so undo can return to it. The snapshot is then rebuilt on the canvas.
     */
    public void redoBtn(View view) {
        int historyLength = redos.size();
        if (historyLength > 0) {
            ArrayList<SenceRecord> redoPart = redos.remove(historyLength - 1);
            // the current state goes onto the undo history
            ArrayList<SenceRecord> partListLater = new ArrayList<>();
            faceView.getMoveInfo(senceRecords);

            for (int i = 0; i < senceRecords.size(); i++) {
                partListLater.add(senceRecords.get(i).clone());
            }

            swaps.add(partListLater);

            restoreSences(redoPart);
        }
        refreshUndoRedoIcons();
    }

    /**
     * Empties history and canvas, then replays the default parts. When the alternate style is
     * stored and a default has an alternate icon, that icon and its colors are used, and its
     * children use their alternates as well. Each default's tab is parsed from its string field. A
     * final Draw shows the result.
     */
    public void resetBtn(View view) {
        redos.clear();
        swaps.clear();
        senceRecords.clear();
        faceView.clear();

        refreshUndoRedoIcons();

        boolean live = getSharedPreferences("ANDROID_UTIL_CODE", MODE_PRIVATE).getBoolean("toggle_style", false);
        for (int i = 0; i < defLayer.size(); i++) {
            ConfigTabFromData.ItemsBean.DefBean bean = defLayer.get(i);
            Integer partPos = Integer.parseInt(bean.getTab());
            long time = System.currentTimeMillis();

            if (live && !TextUtils.isEmpty(bean.getIconb())) {
                addData2SencesList(bean.getIconb(), bean.getColorb(), bean.getTips(), partPos, time);
            } else {
                addData2SencesList(bean.getIcon(), bean.getColor(), bean.getTips(), partPos, time);
            }

            ArrayList<ConfigTabFromData.ItemsBean.DefBean.ItemBean> items = (ArrayList<ConfigTabFromData.ItemsBean.DefBean.ItemBean>) bean.getItem();

            if (items != null && items.size() > 0) {
                for (int k = 0; k < items.size(); k++) {
                    ConfigTabFromData.ItemsBean.DefBean.ItemBean itemBean = items.get(k);
                    if (live && !TextUtils.isEmpty(bean.getIconb())) {
                        addData2SencesList(itemBean.getIconb(), itemBean.getColorb(), itemBean.getTips(), partPos, time);
                    } else {
                        addData2SencesList(itemBean.getIcon(), itemBean.getColor(), itemBean.getTips(), partPos, time);
                    }
                }
            }
        }

        faceView.Draw();
        viewPageAdapter.setSelecteds(senceRecords);
    }

    /**
     * Within 15 minutes of the last gift claim, the gift shows a wait image and the chronometer
     * counts the remaining time: after 5 minutes, it shows the formatted 600000 ms. When the wait
     * ends, or when no wait is due, the gift animation starts and the text clears.
     */
    public final void startHintTimer() {
        long elapsed = (System.currentTimeMillis() - PrefsUtil.getLong(getApplicationContext(), "preClickTime", 0L));
        if (elapsed < 900000 && elapsed >= 0) {
            giftView.setBackgroundResource(R.mipmap.gift_wait);
            timeDisplay.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long passed = (System.currentTimeMillis() - PrefsUtil.getLong(getApplicationContext(), "preClickTime", 0L));
                    if (passed >= 900000) {
                        chronometer.stop();
                        timeDisplay.setText("");
                        giftView.setBackgroundResource(R.drawable.gift_animation);
                        giftAnimation = (AnimationDrawable) giftView.getBackground();
                        giftAnimation.start();
                    } else {
                        chronometer.setText(AppUtil.formatTime(900000 - passed));
                    }
                }
            });
            timeDisplay.setFormat("%s");
            timeDisplay.setBase(SystemClock.elapsedRealtime());
            timeDisplay.start();
        } else {
            giftView.setBackgroundResource(R.drawable.gift_animation);
            giftAnimation = (AnimationDrawable) giftView.getBackground();
            giftAnimation.start();
            timeDisplay.setText("");
        }
    }

    /**
     * Deletes the part from faceView, then only the first record with that position. On
     * multi-image tabs, later records with the same position stay.
     */
    public final void removeSence(int sencePos, int tabPos) {
        faceView.deleteSence(sencePos, tabPos);
        for (int i = 0; i < senceRecords.size(); i++) {
            if (senceRecords.get(i).getSencePos() == sencePos) {
                senceRecords.remove(i);
                break;
            }
        }
    }

    /**
     * Replays a snapshot in the same three passes as restorePuzzle: images, then positions, then
     * colors. If a null is hit, the screen falls back to the default look.
     */
    public final void restoreSences(ArrayList<SenceRecord> patialList) {
        faceView.clear();
        senceRecords.clear();
        try {
            for (int i = 0; i < patialList.size(); i++) {
                SenceRecord record = patialList.get(i);
                addData2SencesList(record.Filename, record.colorFrom, record.sencePos, record.tabPos, record.time);
            }
            faceView.setMoveInfo(patialList);
            for (int i = 0; i < patialList.size(); i++) {
                SenceRecord record = patialList.get(i);
                if (record.colorTo != null && record.sences != null) {
                    applySenceColors(record.colorTo, record.colorTos, record.colorFile, record.sences,
                            record.sencePos, record.tabPos, record.time);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            senceRecords = new ArrayList<>();
            resetBtn(null);
        }

        refreshTabFragment(viewPager.getCurrentItem());
        viewPageAdapter.setSelecteds(senceRecords);
    }

    /**
     * Takes the newest undo snapshot and pushes the current state, with its drag offsets, onto the
     * redo stack, then rebuilds the canvas from the snapshot.
     */
    public void undoBtn(View view) {
        int partListSize = swaps.size();

        if (partListSize > 0) {
            ArrayList<SenceRecord> redoParts = swaps.remove(partListSize - 1);

            // the current state goes onto the redo history
            ArrayList<SenceRecord> later = new ArrayList<>();
            faceView.getMoveInfo(senceRecords);
            for (int i = 0; i < senceRecords.size(); i++) {
                later.add(senceRecords.get(i).clone());
            }

            redos.add(later);

            restoreSences(redoParts);
        }
        refreshUndoRedoIcons();
    }

    public final void handleIntent(final Intent intent) {
        // When not launched from the main screen, the "key" extra chooses random or default. From
        // the main screen, "create" gives the default, "random" gives a random look, and otherwise
        // the puzzle named by "Key" is restored. This all runs on the UI thread because it can be
        // called from the loading thread.
        fromMain = intent.getBooleanExtra("fromMain", false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
                viewPager.setCurrentItem(1);
                viewPager.setCurrentItem(0);

                if (!fromMain) {
                    if ("random".equals(intent.getStringExtra("key"))) {
                        randomBtn(null);
                    } else {
                        resetBtn(null);
                    }
                } else {
                    String fPath = intent.getStringExtra("Key");
                    if ("create".equals(intent.getStringExtra("create"))) {
                        resetBtn(null);
                    } else if ("random".equals(intent.getStringExtra("random"))) {
                        randomBtn(null);
                    } else {
                        restorePuzzle(MengActivity1.this, fPath);
                    }
                }
            }
        });
    }

    /**
     * Finds the colors already applied to the current color group. The outer loop keeps going
     * after a match, so the last matching record wins. The result is copied into selectedColors
     * and also returned, which may be null when no record matches.
     */
    public List<Integer> collectSelectedColors() {
        List<Integer> selectedColor = null;

        for (int partIndex = 0; partIndex < senceRecords.size(); partIndex++) {
            SenceRecord swap = senceRecords.get(partIndex);
            for (int currentPart = 0; currentPart < colorSences.size(); currentPart++) {
                if (swap.getSencePos() == colorSences.get(currentPart)) {
                    selectedColor = swap.getColorTo();
                    break;
                }
            }
        }

        if (selectedColors == null) {
            selectedColors = new ArrayList<>();
        }
        selectedColors.clear();
        if (selectedColor != null && selectedColor.size() > 0) {
            selectedColors.addAll(selectedColor);
        }
        return selectedColor;
    }

    /**
     * When ads are not allowed, the ad setup is dropped. An existing ad that is not loaded gets a
     * new load request; a loaded one is left as is. Without an ad or with the flag off, the setup
     * is rebuilt.
     */
    public final void ensureAdLoaded() {
        if (!AdsUtil.isRewardedAdsAllowed(this)) {
            showUnLockFirstCurrent = false;
            rewardedVideoAd = null;
            return;
        }
        RewardedVideoAd ad = rewardedVideoAd;
        if (ad != null && showUnLockFirstCurrent) {
            if (!ad.isLoaded()) {
                loadRewardedVideoAd();
                rewardedVideoAd.setRewardedVideoAdListener(this);
            }
            return;
        }
        initAd();
    }

    /**
     * Takes the rewarded ad instance again on each call, requests a load and registers this screen
     * as its listener. Callers rely on showUnLockFirstCurrent being true only after this succeeds.
     */
    public final void initAd() {
        if (AdsUtil.isRewardedAdsAllowed(this)) {
            showUnLockFirstCurrent = true;
            if (rewardedVideoAd != null) {
                rewardedVideoAd = null;
            }
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            loadRewardedVideoAd();
            rewardedVideoAd.setRewardedVideoAdListener(this);
        } else {
            showUnLockFirstCurrent = false;
            rewardedVideoAd = null;
        }
    }

    public final void refreshTabFragment(int position) {
        // Color pages show the fragment of the part page before them, so color page 4 refreshes
        // fragment 3. Fragments of any other type are skipped.
        int page = viewPageAdapter.getIsColor(position) ? position - 1 : position;
        Fragment fragment = viewPageAdapter.getItem(page);
        if (fragment instanceof ImageViewFragment) {
            ((ImageViewFragment) fragment).refreshAdapter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SoundSettingEvent event) {
        bgSound = event.enabled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClickSoundEvent event) {
        clickSound = event.enabled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CoinUpdateEvent event) {
        if (!MengActivity1.class.toString().equals(event.source)) {
            if (event.source.equals("meng1")) {
                startCoinCountdown(event.coins);
            } else {
                dataLoader.showCoinCount("" + event.coins, coinDisplay);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResetTimerEvent event) {
        if (!MengActivity1.class.toString().equals(event.source)) {
            startHintTimer();
        }
    }

    /**
     * Only onPageSelected reacts to the pager; scroll progress and state changes are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
