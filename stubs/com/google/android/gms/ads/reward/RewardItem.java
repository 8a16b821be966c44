// Stand-in for com.google.android.gms.ads.reward.RewardItem of Google Mobile Ads: the reward handed
// to RewardedVideoAdListener.onRewarded. The project reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
