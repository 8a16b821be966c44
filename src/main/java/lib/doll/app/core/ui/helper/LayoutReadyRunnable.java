package lib.doll.app.core.ui.helper;

import cn.qz.monster.doll.ui.activity.MengActivity1;

/**
 * Gives the pager the adapter built on the loader thread, on the UI thread. handleIntent posts its
 * page changes after this, so they find the pages.
 */
public class LayoutReadyRunnable implements Runnable {
    public final MengActivity1 activity;

    public LayoutReadyRunnable(MengActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.viewPager.setAdapter(activity.viewPageAdapter);
    }
}
