package cn.qz.monster.doll.ui.activity;

import lib.app.game.core.ui.dialog.PrizeDialog;

/**
 * Closes the popup and shows the dialog matching the won prize.
 */
 public class RewardDialogTask implements Runnable {
 public final PopupAnimationTask animTask;

 public RewardDialogTask(PopupAnimationTask popupAnimationTask) {
         this.animTask = popupAnimationTask;
         }

@Override
public void run() {
        animTask.task.activity.coinPopup.dismiss();
     // Clearing this re-enables the free and ad buttons while the prize dialog is still open.
     animTask.task.activity.playing = false;
        PrizeDialog dialog = new PrizeDialog(
                animTask.task.activity);
        // Only the prizes 1 to 5, 10 and 50 have an image. Any other value leaves imageRes unset.
        // The same number is paid as coins when the dialog is dismissed.
        switch (animTask.task.prize) {
        case 1:
        dialog.imageRes = 2131624009;
        break;
        case 2:
        dialog.imageRes = 2131624011;
        break;
        case 3:
    dialog.imageRes = 2131624012;
        break;
        case 4:
    dialog.imageRes = 2131624013;
        break;
        case 5:
    dialog.imageRes = 2131624014;
        break;
        case 10:
    dialog.imageRes = 2131624010;
        break;
        case 50:
    dialog.imageRes = 2131624015;
        break;
        }
        dialog.setDismissListener(new RewardDialogDismissListener(this));
        dialog.show();
        }
        }
