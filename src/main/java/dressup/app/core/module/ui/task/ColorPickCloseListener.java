package dressup.app.core.module.ui.task;

import android.view.View;

import java.util.ArrayList;

import cn.qz.monster.doll.ui.activity.MengActivity2;

/**
 * The colour dialog's clear button, which also closes it, takes the colour off the current colour
 * group, like the clear swatch of the grid, and unselects the grid.
 */
public class ColorPickCloseListener implements View.OnClickListener {
    public final MengActivity2 activity;

    public ColorPickCloseListener(MengActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSoundOn, activity.tapSoundId);
        activity.applyColorSelection(null, null, null, new ArrayList<>(activity.defaultTips), 0, activity.pageIndex);
        activity.colorAdapter.setSelect(-1);
        activity.colorAdapter.notifyDataSetChanged();
    }
}
