package lib.doll.app.core.ui.helper;

import android.view.View;

import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import lib.app.game.core.util.PrefsUtil;

/**
 * Takes the daily login reward: counts in that day's coins, marks today as rewarded and moves the
 * login day on, through a week of rising rewards that then starts again.
 */
public class LoginDayListener implements View.OnClickListener {
    /** Coins for login days 1 to 7. */
    private static final int[] DAY_COINS = {5, 10, 15, 20, 25, 30, 50};

    public final MengActivity1 activity;
    public final int loginDay;

    public LoginDayListener(MengActivity1 activity, int loginDay) {
        this.activity = activity;
        this.loginDay = loginDay;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSound, activity.openSound);
        int day = loginDay % DAY_COINS.length;
        PrefsUtil.putBoolean(activity, AppUtil.getLoginKey(0), true);
        PrefsUtil.putInt(activity, "loginDay", (day + 1) % DAY_COINS.length);
        activity.startCoinCountdown(DAY_COINS[day]);
    }
}
