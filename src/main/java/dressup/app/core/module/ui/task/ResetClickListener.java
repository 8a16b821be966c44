package dressup.app.core.module.ui.task;

import android.view.View;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.ui.activity.MengActivity2;

/**
 * The reset dialog's confirm button puts the default scene back, with the reset sound.
 */
public class ResetClickListener implements View.OnClickListener {
    public final MengActivity2 activity;

    public ResetClickListener(MengActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSoundOn, activity.tapSoundId);
        if (view.getId() == R.id.dialog_btn_ok) {
            activity.resetBtn(null);
            activity.playSound(activity.clickSoundOn, activity.spareSoundId);
        }
    }
}
