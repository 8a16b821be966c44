package lib.doll.app.core.ui.helper;

import android.view.View;

import java.util.ArrayList;

import cn.qz.monster.doll.ui.activity.MengActivity1;

/**
 * The colour dialog's clear button takes the colour off the current colour group, like the clear
 * swatch of the grid, and unselects the grid.
 */
public class ColorClearListener implements View.OnClickListener {
    public final MengActivity1 activity;

    public ColorClearListener(MengActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSound, activity.openSound);
        activity.applyColorSelection(null, null, null, new ArrayList<>(activity.colorSences), 0, activity.currentPage);
        activity.colorAdapter.setSelect(-1);
        activity.colorAdapter.notifyDataSetChanged();
    }
}
