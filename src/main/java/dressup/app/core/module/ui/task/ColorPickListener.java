package dressup.app.core.module.ui.task;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.qz.monster.doll.ui.activity.MengActivity2;

/**
 * A colour picked in the colour dialog (the swatch's tag is its ARGB colour) colours every
 * position of the current colour group.
 */
public class ColorPickListener implements View.OnClickListener {
    public final MengActivity2 activity;

    public ColorPickListener(MengActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSoundOn, activity.tapSoundId);
        int color = (Integer) view.getTag();
        List<Integer> rgb = new ArrayList<>();
        rgb.add(Color.red(color));
        rgb.add(Color.green(color));
        rgb.add(Color.blue(color));
        activity.applyColorSelection(rgb, null, null, new ArrayList<>(activity.defaultTips), 0, activity.pageIndex);
    }
}
