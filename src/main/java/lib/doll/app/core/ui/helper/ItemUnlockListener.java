package lib.doll.app.core.ui.helper;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import lib.app.game.core.util.PrefsUtil;
import lib.doll.app.core.event.CoinUpdateEvent;

/**
 * The unlock dialog's buttons: pay the item's price in coins, or watch a rewarded ad, after which
 * onRewarded unlocks the item and the preview shows.
 */
public class ItemUnlockListener implements View.OnClickListener {
    public final MengActivity1 activity;
    public final DataNode node;

    public ItemUnlockListener(MengActivity1 activity, DataNode node) {
        this.activity = activity;
        this.node = node;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSound, activity.openSound);
        activity.data = node;
        if (view.getId() == R.id.dialog_btn_ok) {
            int coins = PrefsUtil.getInt(activity, "coin", 0);
            // Short of coins, the shop opens instead.
            if (coins < node.getPrice()) {
                activity.showBillingDialog();
                return;
            }
            coins -= node.getPrice();
            PrefsUtil.putInt(activity, "coin", coins);
            activity.dataLoader.showCoinCount("" + coins, activity.coinDisplay);
            EventBus.getDefault().post(new CoinUpdateEvent(MengActivity1.class.toString(), coins));
            activity.unlockCurrentItem();
        } else if (view.getId() == R.id.dialog_btn_ad) {
            activity.unlockByReward = true;
            MengActivity1.showRewardedAd(activity, 0);
        }
    }
}
