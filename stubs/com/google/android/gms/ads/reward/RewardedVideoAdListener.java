// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener of Google Mobile Ads.
package com.google.android.gms.ads.reward;

/** Callbacks of a RewardedVideoAd. */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
