package lib.doll.app.core.ui.helper;

import common.support.media.image.io.ImageFileUtil;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import lib.doll.app.core.model.TabConfig;

/**
 * A colour group icon of the colour tab bar: highlights it and makes its positions the target of
 * the colour swatches.
 */
public class ColorItemClickListener implements View.OnClickListener {
    public final MengActivity1 activity;
    public final List<TabConfig.ColorItem> colorItems;

    public ColorItemClickListener(MengActivity1 activity, List<TabConfig.ColorItem> colorItems) {
        this.activity = activity;
        this.colorItems = colorItems;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSound, activity.openSound);
        int index = (Integer) view.getTag(R.id.tag_color_index);
        // The old group gets its plain icon back before the index moves on.
        activity.colorIcons[activity.colorTabIndex].setImageBitmap(
                ImageFileUtil.loadBitmap(activity, colorItems.get(activity.colorTabIndex).getIcon()));
        activity.colorTabIndex = index;
        ((ImageView) view).setImageBitmap(ImageFileUtil.loadBitmap(activity, colorItems.get(index).getIcon().replace(".png", "_p.png")));
        activity.colorSences = colorItems.get(index).getTips();
        // The swatch chosen for the old group is unselected, so the first tap on the new group
        // applies a colour rather than counting as a second tap.
        activity.colorAdapter.setSelect(-1);
        activity.colorAdapter.notifyDataSetChanged();
    }
}
