package app.doll.lib.core.ui.task;

import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.ui.activity.MainActivity;
import lib.doll.app.core.permission.PermissionHelper;

/**
 * The answer to the home screen's storage and camera request. Once granted, the app's storage
 * directory, where the works are saved, is made.
 */
public class PermissionResultHandler implements PermissionHelper.PermissionCallback {
    public final MainActivity activity;

    public PermissionResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        AppUtil.getStorageDir(activity.getApplicationContext());
    }
}
