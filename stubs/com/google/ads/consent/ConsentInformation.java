// Stand-in for com.google.ads.consent.ConsentInformation of Google's Consent SDK (not on Maven
// Central). It answers without a network: the status is the one kept in SharedPreferences
// (UNKNOWN until a ConsentForm or setConsentStatus stores one) and the user is outside the EEA
// unless a test says otherwise.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_stub", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Posts onConsentInfoUpdated with the stored status to the main thread after this returns. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs.getBoolean("in_eea", false);
    }

    /** Only a test calls this: places the user inside (true) or outside the EEA. */
    public void setLocationInEeaForTest(boolean inEea) {
        prefs.edit().putBoolean("in_eea", inEea).apply();
    }
}
