package app.doll.lib.core.ui.task;

import support.lib.core.util.io.FileHelper;

import android.view.View;

import java.io.File;

import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.R;
import cn.qz.monster.doll.ui.activity.PhotoActivity;

/**
 * The gallery's delete confirmation: deletes the previewed work's picture, lists the works again
 * and closes the preview of the deleted work.
 */
public class DeleteWorkListener implements View.OnClickListener {
    public final PhotoActivity activity;
    public final String path;

    public DeleteWorkListener(PhotoActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickIsSong, activity.soundId);
        if (view.getId() != R.id.dialog_btn_ok) {
            return;
        }
        new File(path).delete();
        activity.adapter.setPaths(FileHelper.listFileNames(AppUtil.getStorageDir(activity.getApplicationContext()) + "/myFace2"));
        // setPaths keeps the selection in range; -1 once the gallery is empty.
        activity.selectedPos = activity.adapter.pre_pos;
        activity.dialog.dismiss();
    }
}
