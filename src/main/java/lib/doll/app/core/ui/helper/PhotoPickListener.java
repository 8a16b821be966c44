package lib.doll.app.core.ui.helper;

import android.view.View;

import java.io.File;

import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.R;
import cn.qz.monster.doll.ui.activity.MengActivity1;

/**
 * Confirms saving the face. A face restored from its saved picture is written over it; any other
 * face becomes a new picture in the faces directory that the people tab lists. The save dialog
 * then tells which of the two happened.
 */
public class PhotoPickListener implements View.OnClickListener {
    public final MengActivity1 activity;

    public PhotoPickListener(MengActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSound, activity.openSound);
        if (view.getId() != R.id.dialog_btn_ok) {
            return;
        }
        // fname is also "temp" after a recreation, which names no picture.
        String path = activity.fname;
        int savedState = 1;
        if (path == null || !new File(path).isFile()) {
            path = AppUtil.getDataPath(activity) + "/myFace/" + System.currentTimeMillis() + ".png";
            savedState = 0;
        }
        activity.savePuzzle(path);
        MengActivity1.showSaveDialog(activity, savedState);
    }
}
