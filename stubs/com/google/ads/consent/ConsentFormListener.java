// Stand-in for com.google.ads.consent.ConsentFormListener of Google's Consent SDK.
package com.google.ads.consent;

/** Events of a ConsentForm; override the ones needed. */
public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
