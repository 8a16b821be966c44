/*
 * Second step of the prize sequence, run 3000 ms after the popup appears. It replaces the entry
 * animation with the reveal frame animation and posts RewardDialogTask 1200 ms later.
 */
package cn.qz.monster.doll.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import cn.qz.monster.doll.R;

/**
 * Switches the popup image to its reveal animation.
 */
 public class PopupAnimationTask implements Runnable {
 public final PrizePopupTask task;

 public PopupAnimationTask(PrizePopupTask prizePopupTask) {
         this.task = prizePopupTask;
         }

@Override
public void run() {
        task.activity.popupAnimation.cancel();
     task.activity.coinPopup.popupImage.setBackgroundResource(R.drawable.popup_reveal_animation);
     // Stored in bottomAnimation so onDestroy stops this animation as well.
     task.activity.bottomAnimation = (
             AnimationDrawable) task.activity.coinPopup.popupImage.getBackground();
        task.activity.bottomAnimation.start();
     task.activity.coinPopup.popupImage.postDelayed(new RewardDialogTask(this), 1200);
        }
        }
