package dressup.app.core.module.ui.task;

import android.view.View;

import cn.qz.monster.doll.ui.activity.MengActivity2;

/**
 * Adds one tab icon view, inflated on the loader thread, to the tab bar on the UI thread.
 */
public class AddTabViewTask implements Runnable {
    public final MengActivity2 activity;
    public final View view;

    public AddTabViewTask(MengActivity2 activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        activity.mainPanel.addView(view);
    }
}
