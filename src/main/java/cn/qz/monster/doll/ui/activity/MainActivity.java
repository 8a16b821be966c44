/*
 * Sets up the home screen. onCreate registers on EventBus and wires five click targets. It then
 * starts the ad and consent requests, loads the click sound, reads the sound setting and runs
 * InitRunnable on a worker thread. Last, it asks for storage and camera permissions and builds the
 * billing helper with six coin SKUs. onClick plays the sound and then branches on the tapped view,
 * and onEvent keeps clickIsSong in step with ClickSoundEvent posts. onDestroy undoes the EventBus
 * registration and closes the rewarded ad and the billing connection that onCreate set up.
 */
package cn.qz.monster.doll.ui.activity;

import lib.app.game.core.util.PrefsUtil;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.ads.sdk.core.config.AdsConfigHolder;
import lib.doll.app.core.listener.BillingListener;
import app.doll.lib.core.event.ClickSoundEvent;
import lib.doll.app.core.permission.PermissionHelper;
import app.doll.lib.core.ui.dialog.ExitDialog;
import app.doll.lib.core.ui.dialog.RateDialog;
import app.doll.lib.core.ui.task.ConsentCallback;
import app.doll.lib.core.ui.task.InitRunnable;
import app.doll.lib.core.ui.task.PermissionResultHandler;
import app.doll.lib.core.util.AppUtil;
import lib.doll.app.core.util.ImageCache;
import app.ads.tracking.AdsUtil;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.base.BaseActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.MobileAds;
import com.tjbaobao.gitee.billing.GoogleBillingUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页Activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener , PermissionHelper.PermissionCallback{

    public SharedPreferences preferences ;
    /**
     * Boxed flag that playSound reads on every click; onCreate loads it from preferences and
     * onEvent replaces it.
     */
    public Boolean clickIsSong = false;
    /**
     * Id returned by soundPool.load for the button sound, passed to playSound together with
     * clickIsSong.
     */
    public int soundId;

    public ConsentForm consentForm;
    public ConsentInformation consentInformation;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        bindClickView(R.id.home_make, true);//注册ID 、点击声音
        bindClickView(R.id.home_gallery, true);
        bindClickView(R.id.home_exit, true);
        bindClickView(R.id.home_rank, true);
        bindClickView(R.id.home_moreApp, true);

        // The ad SDK is initialized with the app id from string resources before any ad use on
        // this screen.
        MobileAds.initialize(this, getString(R.string.admob_test_appid));

        // Consent status is requested asynchronously, and ConsentCallback receives the result
        // along with this activity.
        consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(new String[]{"pub-0000000000000000"},
                new ConsentCallback(this));


        // 加载音效库
        soundId = soundPool.load(MainActivity.this, R.raw.button_sound, 1);
        // The returned directory is ignored here; PhotoActivity builds its myFace2 path from the
        // same call.
        AppUtil.getStorageDir(getApplicationContext());

        // Both flags, under flagKey and under flagKey plus "2", are reset to false each time this
        // screen is created.
        PrefsUtil.putBoolean(this, flagKey,false);
        PrefsUtil.putBoolean(this, flagKey+"2",false);


        preferences = MainActivity.this.getSharedPreferences( (String) null, Context.MODE_PRIVATE);

        preferences = MainActivity.this.getSharedPreferences("ANDROID_UTIL_CODE", Context.MODE_PRIVATE);
        // Defaults to true, so the click sound plays until the setting is stored as false or a
        // ClickSoundEvent turns it off.
        clickIsSong = preferences.getBoolean("clickIsSong", true);

        preferences = MainActivity.this.getSharedPreferences( (String) null, Context.MODE_PRIVATE);

        // InitRunnable runs on its own thread, so its work does not hold up onCreate.
        new Thread(new  InitRunnable(this)).start();




    //多图片拿取权限
        final String[] strings = new String[2];
        strings[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        strings[1] = Manifest.permission.CAMERA;
        // Both permissions go in one request with request code 1, and PermissionResultHandler
        // receives the outcome.
        PermissionHelper.request(this,1, strings , new PermissionResultHandler(this));

        // The six coin product ids are registered before the billing instance is built; the second
        // array is left empty.
        GoogleBillingUtil.setSkus(new String[]{
                "coins300","coins20","coins50","coins100","coins200","coins400"
        }, new String[]{});
        // The listener is created first with tag "main" and only gets the built billingUtil
        // afterwards, because the builder takes the listener.
        billingListener=new BillingListener("main");
        billingUtil=GoogleBillingUtil.getInstance()
                .addOnGoogleBillingListener(this,billingListener)
                .build(this);
        billingListener.billingUtil=billingUtil;
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(MainActivity.this);
        // The rewarded ad instance is fetched here and destroyed if one is returned.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        if(rewardedVideoAd != null){
            rewardedVideoAd.destroy(this);
        }
        super.onDestroy();

        // billingUtil.onDestroy is passed this activity, then the static endConnection closes the
        // billing connection.
        billingUtil.onDestroy(this);
        GoogleBillingUtil.endConnection();


    }

    public  GoogleBillingUtil billingUtil;
    public  BillingListener billingListener;
    /**
     * Reads config1.txt through ImageCache into the static ImageCache.config and prints the
     * elapsed milliseconds. Any exception is printed and swallowed, and ImageCache.config then
     * keeps its earlier value.
     */
    public static void loadConfig(MainActivity mainActivity) {
        try {
            long l1 = System.currentTimeMillis();
            ImageCache imageCache1 = new ImageCache( mainActivity);
            ImageCache.config = imageCache1.read( mainActivity,"config1.txt");
            long l2 = System.currentTimeMillis();
            System.out.println( l2-l1);
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        //点击音效
        playSound(clickIsSong,soundId);
        switch (view.getId()){
            case R.id.home_make:
                //制作新图
                AdsConfigHolder adsConfig = new AdsConfigHolder(){
                    @Override
                    public void onAdClosed() {
                        launchWithExtras(MainActivity.this, MengActivity1.class,new String[][]{{"key","create"}});
                    }
                };
                AdsUtil.adsConfig = adsConfig;
                adsConfig.onAdClosed();
                AdsUtil.adsConfig = null;
                break;
            case R.id.home_exit:
                //退出
                ExitDialog exitDialog=new ExitDialog(this);
                // Only a tap on allClickView finishes this activity; any other view in the dialog
                // just plays the click sound.
                exitDialog.clickListener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        playSound(clickIsSong,soundId);
                        if(v.getId() == R.id.allClickView){
                            finish();
                        }
                    }
                };
                exitDialog.show();
                break;
            case R.id.home_gallery:
                openActivity( MainActivity.this, PhotoActivity.class);
                break;
            case R.id.home_moreApp:
                AppUtil.showMoreApps(this, "Sample+Games+Studio");
                break;
            case R.id.home_rank:
                RateDialog rateDialog=new RateDialog(this);
                // As with the exit dialog, only allClickView starts rating, and other taps only
                // play the sound.
                rateDialog.clickListener = new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        playSound(clickIsSong,soundId);
                        if(v.getId() == R.id.allClickView){
                            AppUtil.rateApp(MainActivity.this);
                        }
                    }
                };
                rateDialog.show();
                break;
            default:
                break;

        }
    }


    /**
     * Runs on the main thread, the same thread on which onClick reads clickIsSong.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void  onEvent(ClickSoundEvent event){
        clickIsSong = event.enabled;
    }
}
