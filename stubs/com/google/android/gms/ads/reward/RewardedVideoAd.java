// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd of Google Mobile Ads (not on Maven
// Central). Nothing is fetched or played: loadAd reports onRewardedVideoAdLoaded, and show reports
// opened, started, completed, rewarded and closed, in that order. Each callback is posted to the
// main thread after the call returns (screens set their listener after loadAd) and goes to the
// listener set at that moment.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    /** Plays the loaded ad through to its reward; an ad that is not loaded does nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final RewardItem reward = new RewardItem() {
        };
        for (int i = 0; i < 5; i++) {
            final int step = i;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    switch (step) {
                        case 0: listener.onRewardedVideoAdOpened(); break;
                        case 1: listener.onRewardedVideoStarted(); break;
                        case 2: listener.onRewardedVideoCompleted(); break;
                        case 3: listener.onRewarded(reward); break;
                        default: listener.onRewardedVideoAdClosed(); break;
                    }
                }
            });
        }
    }

    /** Nothing plays, so there is nothing to pause. */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /** Drops the loaded ad and the listener. */
    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }
}
