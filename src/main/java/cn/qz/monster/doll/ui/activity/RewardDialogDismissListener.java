/*
 * Last step of a spin, run when the prize dialog closes. It reaches the activity and the prize
 * through the chain of earlier tasks.
 */
package cn.qz.monster.doll.ui.activity;

import android.content.DialogInterface;

import lib.app.game.core.util.PrefsUtil;

/**
 * Pays out the prize and starts a bonus round once the progress bar is full.
 */
 public class RewardDialogDismissListener implements DialogInterface.OnDismissListener {
 public final RewardDialogTask dialogTask;

 public RewardDialogDismissListener(RewardDialogTask rewardDialogTask) {
         this.dialogTask = rewardDialogTask;
         }

@Override
public void onDismiss(DialogInterface dialogInterface) {
        dialogTask.animTask.task.activity.playSound(
                dialogTask.animTask.task.activity.songFlag,
                dialogTask.animTask.task.activity.soundId
        );
        // The prize value is also the coin count and tick count: prize 10 adds ten coins, one
        // every 100 ms.
        dialogTask.animTask.task.activity.playCoinAnimation(dialogTask.animTask.task.prize);
        // Progress of 100 or more resets to 0 and starts an extra spin, which runs the whole chain
        // again without adding progress.
        if (PrefsUtil.getInt(dialogTask.animTask.task.activity, "process", 0) >= 100) {
        dialogTask.animTask.task.activity.progressView.setProgress(0);
        PrefsUtil.putInt(dialogTask.animTask.task.activity, "process", 0);
        dialogTask.animTask.task.activity.playPrizeAnimation(
        dialogTask.animTask.task.activity.prizePicker.pick());
        }
        }
        }
