package dressup.app.core.module.ui.task;

import android.view.View;

import java.io.File;

import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.R;
import cn.qz.monster.doll.ui.activity.MengActivity2;

/**
 * Confirms saving the scene. A work opened from the gallery is written over its picture; any
 * other scene becomes a new picture in the works directory that the gallery lists.
 */
public class SaveClickListener implements View.OnClickListener {
    public final MengActivity2 activity;

    public SaveClickListener(MengActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSoundOn, activity.tapSoundId);
        if (view.getId() != R.id.dialog_btn_ok) {
            return;
        }
        // currentFile is also "temp" after a recreation, which names no picture.
        String path = activity.currentFile;
        if (!activity.loadedFromFile || path == null || !new File(path).isFile()) {
            path = AppUtil.getStorageDir(activity) + "/myFace2/" + System.currentTimeMillis() + ".png";
        }
        activity.savePuzzle(path);
    }
}
