package dressup.app.core.module.ui.task;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import cn.qz.monster.doll.ui.activity.MengActivity2;
import lib.doll.app.core.event.CoinUpdateEvent;
import cn.qz.monster.doll.R;

/**
 * Counts the shown coins up from start by one per tick after a rewarded ad. onRewarded has
 * already stored the coins, so this only shows them: the last tick shows start + amount, the
 * stored total.
 */
public class RewardCountdownTask extends TimerTask {
    public final MengActivity2 activity;
    public final int start;
    public final int amount;
    public final Timer timer;

    public RewardCountdownTask(MengActivity2 activity, int start, int amount, Timer timer) {
        this.activity = activity;
        this.start = start;
        this.amount = amount;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, like the count-up in startCoinCountdown.
        if (++activity.tickCount >= amount) {
            activity.shopButton.post(new Runnable() {
                @Override
                public void run() {
                    activity.shopButton.setBackgroundResource(R.mipmap.coin_still);
                }
            });
            activity.coinAnimation.stop();
            timer.cancel();
        }
        int coins = start + activity.tickCount;
        activity.configRepo.showCoinCount("" + coins, activity.coinText);
        EventBus.getDefault().post(new CoinUpdateEvent(MengActivity2.class.toString(), coins));
    }
}
