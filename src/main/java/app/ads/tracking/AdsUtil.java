/*
 * Static helpers and shared flags for the ad trackers. They store the last show and click times of
 * interstitial and rewarded ads and read the interstitial times back. They also decide whether
 * each ad type may be shown and check whether the app process is in the background. Saves write
 * through PrefsUtil, while loads read the "ANDROID_UTIL_CODE" preferences directly, and both
 * refresh the static fields.
 */
package app.ads.tracking;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.ads.sdk.core.config.AdsConfigHolder;
import app.ads.sdk.core.util.DeviceUtil;
import lib.app.game.core.util.PrefsUtil;

import cn.qz.monster.doll.app.BaseApplication;

import co.qz.uuu.qzdec;

import java.util.Iterator;
import java.util.List;

public class AdsUtil {
	public static String TAG = "T";
	/**
	 * Mirror the last saved or loaded interstitial click and show times; after a load, -1 means
	 * nothing was stored.
	 */
	public static long preClickedIntAdsTime,preShowIntAdsTime;
	public static boolean appForeground; // default false
	
	public static boolean adsOnStart = true;
	public static boolean adsEnabledInterstitial = true,adsEnabledRewarded = true,adsEnabledDefault = true;
	public static String clickedIntKey = "";
	public static String showIntKey = "";
	public static String clickedRewardKey = "";
	public static int clickedIntCount = 0;
	public static int showIntCount = 0;
	public static int rewardCount = 0;
	public static String lastClickedInfo = "";
	public static String lastShowInfo = "";
	public static String lastRewardInfo = "";
	public static String lastRewardShowInfo = "";


	public static AdsConfigHolder adsConfig;
	public static final Boolean falseValue= false;
	/**
	 * Reads the stored time with a default of -1 and also overwrites the static field with it.
	 */
	public static Long loadPreClickedIntAdsTime(Context pAppContext){
		SharedPreferences preferencesUtilCode = pAppContext.getSharedPreferences("ANDROID_UTIL_CODE", Context.MODE_PRIVATE);
		preClickedIntAdsTime = preferencesUtilCode.getLong("preClickedIntAdsTime", -1);
		return preClickedIntAdsTime;
	}

	public static Long loadPreShowIntAdsTime(Context pAppContext){
		SharedPreferences preferencesUtilCode = pAppContext.getSharedPreferences("ANDROID_UTIL_CODE", Context.MODE_PRIVATE);
		preShowIntAdsTime = preferencesUtilCode.getLong("preShowIntAdsTime", -1);
		return preShowIntAdsTime;
	}
	/**
	 * Scans the running processes for the one named after this package and returns true only when
	 * its importance is exactly background; if no such process is listed, it returns false.
	 */
	public static boolean isAppInBackground(Context context) {

		boolean background = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();

			if (info.processName.equals(context.getPackageName())) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					background = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;

				} else {
					background = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
				}

				break;
			}
		}
		return background;
	}

	/**
	 * Returns false when the AdsStatus preference was never stored (-1) or interstitials are
	 * switched off; otherwise ads are allowed unless the device is ad-free. Example: AdsStatus 1,
	 * flag on and not ad-free gives true.
	 */
	public static boolean isInterstitialAdsAllowed(Context pAppContext) {
		return ((PrefsUtil.getInt(pAppContext, "AdsStatus", -1) == -1) || !adsEnabledInterstitial) ? false : !DeviceUtil.isAdFree();
	}
	
	public static boolean isRewardedAdsAllowed(Context pAppContext) {
		return ((PrefsUtil.getInt(pAppContext, "AdsStatus", -1) == -1) || !adsEnabledRewarded) ? false : !DeviceUtil.isAdFree();
	}


	/**
	 * Empty input and the string "0" both yield an empty string. Other values pass through qzdec
	 * only when BaseApplication.decodeEnabled is set, and are returned unchanged otherwise.
	 */
	public static String decodeParam(Context _ctx, String p1) {
		String p=p1;
		if (TextUtils.isEmpty(p))
			return "";
		else if (p.equalsIgnoreCase("0"))
			return "";
		else{

			if(BaseApplication.decodeEnabled) {
				String decodeStr = qzdec.qzOP2(_ctx, p);
				if (!TextUtils.isEmpty(p)) {
					p = decodeStr;
				}
			}
			return p;
		}
	}
	
	/**
	 * Updates the static mirror and stores the value so a later load can see it; the rewarded
	 * savers below only store it.
	 */
	public static void savePreClickedIntAdsTime(Context pAppContext,Long preIntAdsTime){
		preClickedIntAdsTime = preIntAdsTime;
		PrefsUtil.putLong(pAppContext, "preClickedIntAdsTime", preIntAdsTime);
	}

	public static void savePreShowIntAdsTime(Context pAppContext,Long preIntAdsTime){
		preShowIntAdsTime = preIntAdsTime;
		PrefsUtil.putLong(pAppContext, "preShowIntAdsTime", preIntAdsTime);
	}
	public static void savePreClickedRewardedAdsTime(Context pAppContext,Long rewardedAdsTime){
		PrefsUtil.putLong(pAppContext, "preClickedRewardedAdsTime", rewardedAdsTime);
	}
	public static void savePreShowRewardedAdsTime(Context pAppContext,Long rewardedAdsTime){
		PrefsUtil.putLong(pAppContext, "preShowRewardedAdsTime", rewardedAdsTime);
	}
}
