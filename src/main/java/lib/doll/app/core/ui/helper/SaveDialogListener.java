package lib.doll.app.core.ui.helper;

import android.app.Activity;
import android.view.View;

import cn.qz.monster.doll.ui.activity.MengActivity1;

/**
 * Closes the "saved" dialog's flow: the caller gets RESULT_OK, so the people tab lists the face.
 * A replaced face was opened from the people tab to be edited, so the editor goes back there.
 */
public class SaveDialogListener implements View.OnClickListener {
    public final MengActivity1 activity;
    /** Positive when the save replaced the restored face, 0 for a new face. */
    public final int savedState;

    public SaveDialogListener(MengActivity1 activity, int savedState) {
        this.activity = activity;
        this.savedState = savedState;
    }

    @Override
    public void onClick(View view) {
        activity.playSound(activity.clickSound, activity.openSound);
        activity.setResult(Activity.RESULT_OK);
        if (savedState > 0) {
            activity.finish();
        }
    }
}
