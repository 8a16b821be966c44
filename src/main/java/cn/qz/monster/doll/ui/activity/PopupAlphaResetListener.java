/*
 * Undoes the 0.7 window dimming that PrizePopupTask applies, setting the activity window's alpha
 * back to 1 when the prize popup is dismissed.
 */
package cn.qz.monster.doll.ui.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Restores the window's full opacity when the prize popup closes.
 */
 public class PopupAlphaResetListener implements PopupWindow.OnDismissListener {
 public final PrizePopupTask task;

 public PopupAlphaResetListener(PrizePopupTask mTask) {
         this.task = mTask;
         }

@Override
public void onDismiss() {
        WindowManager.LayoutParams params = task.activity.getWindow().getAttributes();
        params.alpha = 1.0F;
        task.activity.getWindow().setAttributes(params);
        }
        }
