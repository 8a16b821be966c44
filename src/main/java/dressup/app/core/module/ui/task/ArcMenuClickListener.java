package dressup.app.core.module.ui.task;

import android.view.View;

import cn.qz.monster.doll.ui.activity.MengActivity2;

/**
 * Told when the arc menu's centre button has opened or closed the menu: plays the click sound.
 * The menu's items go to the activity's onClick.
 */
public class ArcMenuClickListener implements View.OnClickListener {
    public final MengActivity2 activity;

    public ArcMenuClickListener(MengActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSoundOn, activity.tapSoundId);
    }
}
