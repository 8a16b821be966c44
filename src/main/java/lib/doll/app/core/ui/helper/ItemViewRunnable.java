package lib.doll.app.core.ui.helper;

import android.view.View;

import cn.qz.monster.doll.ui.activity.MengActivity1;

/**
 * Adds one tab icon view, inflated on the loader thread, to the part tab bar on the UI thread.
 */
public class ItemViewRunnable implements Runnable {
    public final MengActivity1 activity;
    public final View view;

    public ItemViewRunnable(MengActivity1 activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        activity.partTabBar.addView(view);
    }
}
