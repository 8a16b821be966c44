// Stand-in for com.google.android.gms.ads.MobileAds of Google Mobile Ads (not on Maven Central):
// keeps the app id it is initialised with and hands out the app's one RewardedVideoAd.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** The app id of the last initialize call; null before it. */
    public static String appId;

    private static Context appContext;
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    /** One instance per application, as in the real SDK. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
