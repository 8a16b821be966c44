// Stand-in for com.google.ads.consent.ConsentStatus of Google's Consent SDK (not on Maven Central).
package com.google.ads.consent;

/** The user's answer about ad personalisation. */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
