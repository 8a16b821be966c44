package cn.qz.monster.doll.ui.activity;

import android.view.WindowManager;
import android.view.animation.AnimationUtils;

/**
 * Stops the claw animations and shows the dimmed prize popup.
 */
 public class PrizePopupTask implements Runnable {

 public final LotteryActivity activity;
 public final int prize;

 public PrizePopupTask(LotteryActivity activity, int prize) {
         this.activity = activity;
         this.prize = prize;
         }

@Override
public void run() {
        // Runs 3 s after playPrizeAnimation, which set both animations and `playing`.
        activity.bottomAnimation.stop();
        activity.topAnimation.stop();
        activity.lampView.setBackgroundResource(2131623966);
        activity.clawView.setBackgroundResource(2131623953);
        activity.coinPopup = activity.new CoinPopup(activity);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Dims the whole window to 70% opacity until PopupAlphaResetListener restores it.
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        activity.coinPopup.setAnimationStyle(2131886764);
        activity.coinPopup.setOnDismissListener(new PopupAlphaResetListener(this));
        activity.coinPopup.showAsDropDown(activity.backButton);
        activity.popupAnimation = AnimationUtils.loadAnimation(activity, 2130772002);
        activity.coinPopup.popupImage.startAnimation(activity.popupAnimation);
        // The reveal starts 3 s after the popup appears. RewardDialogTask follows 1.2 s after
        // that.
        activity.coinPopup.popupImage.postDelayed(new PopupAnimationTask(this), 3000);
        }
        }
