package lib.doll.app.core.listener;

import com.tjbaobao.gitee.billing.GoogleBillingUtil;

import org.greenrobot.eventbus.EventBus;

import lib.doll.app.core.event.CoinUpdateEvent;

/**
 * Turns a paid purchase into a CoinUpdateEvent carrying this listener's tag and the coins bought.
 * The screen whose tag it is counts the coins in (and stores them); the sku names carry the count,
 * e.g. "coins300" is 300 coins.
 */
public class BillingListener extends GoogleBillingUtil.OnGoogleBillingListener {
    public final String tag;
    public GoogleBillingUtil billingUtil;

    public BillingListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        int coins = Integer.parseInt(sku.replaceAll("\\D", ""));
        EventBus.getDefault().post(new CoinUpdateEvent(tag, coins));
    }
}
