package app.doll.lib.core.ui.task;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

import cn.qz.monster.doll.ui.activity.MainActivity;
import lib.app.game.core.util.PrefsUtil;

/**
 * Receives the consent answer. Inside the EEA (or where unknown) a user who has not answered yet
 * gets the consent form; otherwise, and once the form closes, the status is stored under
 * "AdsStatus" (its ordinal), which is what lets AdsUtil allow ads.
 */
public class ConsentCallback implements ConsentInfoUpdateListener {
    public final MainActivity activity;

    public ConsentCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        if (consentStatus != ConsentStatus.UNKNOWN
                || !activity.consentInformation.isRequestLocationInEeaOrUnknown()) {
            PrefsUtil.putInt(activity, "AdsStatus", consentStatus.ordinal());
            return;
        }
        URL privacyUrl;
        try {
            // The app's store page, which links its privacy policy.
            privacyUrl = new URL("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        activity.consentForm = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        activity.consentForm.show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                        PrefsUtil.putInt(activity, "AdsStatus", status.ordinal());
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        activity.consentForm.load();
    }

    @Override
    public void onFailedToUpdateConsentInfo(String reason) {
        // No answer, so nothing is stored and ads stay off until a later start gets one.
    }
}
