package dressup.app.core.module.ui.task;

import cn.qz.monster.doll.ui.activity.MengActivity2;

/**
 * Gives the pager the adapter built on the loader thread, on the UI thread. handleIntent posts its
 * work after this, so it finds the pages.
 */
public class InitPagerTask implements Runnable {
    public final MengActivity2 activity;

    public InitPagerTask(MengActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.viewPager.setAdapter(activity.pageAdapter);
    }
}
