// Stand-in for com.tjbaobao.gitee.billing.GoogleBillingUtil (a Google Play Billing helper published on
// gitee, not on Maven Central). There is no store here: every purchase started with purchaseInApp
// is reported as failed (unpaid). Only a test may make a purchase succeed, through
// completePurchaseForTest. Callbacks go to the listeners that the purchasing activity registered.
package com.tjbaobao.gitee.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingUtil {

    private static final GoogleBillingUtil instance = new GoogleBillingUtil();
    private static String[] inAppSkus = new String[0];

    private final Map<Activity, List<OnGoogleBillingListener>> listeners = new LinkedHashMap<>();

    private GoogleBillingUtil() {
    }

    /** Sets the in-app product ids, in the order positions refer to; no subscriptions are sold here. */
    public static void setSkus(String[] inAppSkuIds, String[] subsSkuIds) {
        inAppSkus = inAppSkuIds;
    }

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    /** Registers a listener for purchases that activity starts. */
    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener listener) {
        List<OnGoogleBillingListener> list = listeners.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(activity, list);
        }
        list.add(listener);
        return this;
    }

    /** Connects to the store; the stand-in has nothing to connect to. */
    public GoogleBillingUtil build(Activity activity) {
        return this;
    }

    public String getInAppSkuByPosition(int position) {
        return inAppSkus[position];
    }

    /** Starts buying sku; without a store the purchase fails, reported on the main thread. */
    public void purchaseInApp(final Activity activity, final String sku) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnGoogleBillingListener listener : listenersOf(activity)) {
                    listener.onFail(sku);
                }
            }
        });
    }

    /** Drops the listeners of activity. */
    public void onDestroy(Activity activity) {
        listeners.remove(activity);
    }

    /** Closes the store connection; the stand-in holds none. */
    public static void endConnection() {
    }

    /** Only a test calls this: delivers a paid purchase of sku made on activity to its listeners. */
    public static void completePurchaseForTest(Activity activity, String sku) {
        for (OnGoogleBillingListener listener : instance.listenersOf(activity)) {
            listener.onPurchaseSuccess(sku);
        }
    }

    private List<OnGoogleBillingListener> listenersOf(Activity activity) {
        List<OnGoogleBillingListener> list = listeners.get(activity);
        return list == null ? new ArrayList<OnGoogleBillingListener>() : new ArrayList<>(list);
    }

    /** Billing events; override the ones needed. */
    public abstract static class OnGoogleBillingListener {

        /** A purchase of sku was paid. */
        public void onPurchaseSuccess(String sku) {
        }

        /** A purchase of sku was not paid (failed or cancelled). */
        public void onFail(String sku) {
        }
    }
}
