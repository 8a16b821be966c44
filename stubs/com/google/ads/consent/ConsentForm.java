// Stand-in for com.google.ads.consent.ConsentForm of Google's Consent SDK (not on Maven Central).
// Instead of Google's web form it shows a plain AlertDialog with one button per enabled option;
// the chosen status is stored in ConsentInformation and reported through onConsentFormClosed.
// Every callback is posted to the main thread after the call that causes it returns.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    private final boolean personalizedOption, nonPersonalizedOption;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    /** Nothing to fetch: reports onConsentFormLoaded. */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onConsentFormLoaded();
            }
        });
    }

    /** Shows the choice dialog and reports onConsentFormOpened; an unloaded form reports an error. */
    public void show() {
        if (!loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsentFormError("Consent form is not ready to be displayed.");
                }
            });
            return;
        }
        // A plain AlertDialog with fixed English text takes the place of the real SDK's web-view
        // form; with neither option enabled it has no button and, not being cancellable, cannot be
        // dismissed.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("May ads be personalised for you?")
                .setCancelable(false);
        if (personalizedOption) {
            dialog.setPositiveButton("Personalised", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    close(ConsentStatus.PERSONALIZED);
                }
            });
        }
        if (nonPersonalizedOption) {
            dialog.setNegativeButton("Not personalised", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    close(ConsentStatus.NON_PERSONALIZED);
                }
            });
        }
        dialog.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormOpened();
            }
        });
    }

    private void close(final ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormClosed(status, false);
            }
        });
    }

    public static class Builder {

        private final Context context;
        private ConsentFormListener listener;
        private boolean personalizedOption, nonPersonalizedOption;

        /**
         * The privacy policy URL is ignored in this stub, whereas the real Consent SDK form links
         * to that policy from its dialog.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
