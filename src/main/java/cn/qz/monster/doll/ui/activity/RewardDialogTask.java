/*
 * Third step, run 1200 ms after the reveal animation starts. It closes the popup, ends the spin
 * and shows the prize dialog whose dismissal pays out the prize.
 */
package cn.qz.monster.doll.ui.activity;

import lib.app.game.core.ui.dialog.PrizeDialog;
import cn.qz.monster.doll.R;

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
     // Clearing playing here lets the free and ad buttons start a new spin again.
     animTask.task.activity.playing = false;
        PrizeDialog dialog = new PrizeDialog(
                animTask.task.activity);
        // Only prize values 1 to 5, 10 and 50 set an image. Any other value leaves imageRes
        // unchanged.
        switch (animTask.task.prize) {
        case 1:
        dialog.imageRes = R.mipmap.prize_1;
        break;
        case 2:
        dialog.imageRes = R.mipmap.prize_2;
        break;
        case 3:
    dialog.imageRes = R.mipmap.prize_3;
        break;
        case 4:
    dialog.imageRes = R.mipmap.prize_4;
        break;
        case 5:
    dialog.imageRes = R.mipmap.prize_5;
        break;
        case 10:
    dialog.imageRes = R.mipmap.prize_10;
        break;
        case 50:
    dialog.imageRes = R.mipmap.prize_50;
        break;
        }
        dialog.setDismissListener(new RewardDialogDismissListener(this));
        dialog.show();
        }
        }
