package app.doll.lib.core.ui.task;

import cn.qz.monster.doll.ui.activity.MainActivity;

/**
 * Loads the image config off the main thread when the home screen starts.
 */
public class InitRunnable implements Runnable {
    public final MainActivity activity;

    public InitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.loadConfig(activity);
    }
}
