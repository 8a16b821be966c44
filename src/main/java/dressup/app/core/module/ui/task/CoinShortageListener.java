package dressup.app.core.module.ui.task;

import android.view.View;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.ui.activity.MengActivity2;

/**
 * The coin shortage dialog's button: the shop opens, where coins can be bought.
 */
public class CoinShortageListener implements View.OnClickListener {
    public final MengActivity2 activity;

    public CoinShortageListener(MengActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSoundOn, activity.tapSoundId);
        if (view.getId() == R.id.dialog_btn_ok) {
            activity.showBillingDialog();
        }
    }
}
