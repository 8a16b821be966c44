package lib.doll.app.core.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.qz.monster.doll.ui.activity.MengActivity1;

/**
 * Closes the "saved" dialog's flow: the caller gets RESULT_OK with an intent (MengActivity2 refreshes
 * on request 13 only with one), so the people tab lists the face.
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
        activity.setResult(Activity.RESULT_OK, new Intent());
        if (savedState > 0) {
            activity.finish();
        }
    }
}
