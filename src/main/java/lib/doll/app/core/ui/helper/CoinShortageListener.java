package lib.doll.app.core.ui.helper;

import android.view.View;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.ui.activity.MengActivity1;

/**
 * The coin shortage dialog's button: the shop opens, where coins can be bought.
 */
public class CoinShortageListener implements View.OnClickListener {
    public final MengActivity1 activity;

    public CoinShortageListener(MengActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSound, activity.openSound);
        if (view.getId() == R.id.dialog_btn_ok) {
            activity.showBillingDialog();
        }
    }
}
