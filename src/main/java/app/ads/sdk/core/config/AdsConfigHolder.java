package app.ads.sdk.core.config;

/**
 * What to do once an interstitial is over, whether or not one was shown.
 */
public abstract class AdsConfigHolder {
    public abstract void onAdClosed();
}
