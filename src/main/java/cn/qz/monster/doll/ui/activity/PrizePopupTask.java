/*
 * First delayed step after a spin, run 3000 ms after playPrizeAnimation. It freezes the claw and
 * lamp on still images, dims the window, opens a new prize popup below the back button and starts
 * its entry animation. It then carries the activity and prize on to PopupAnimationTask, posted
 * 3000 ms later.
 */
package cn.qz.monster.doll.ui.activity;

import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import cn.qz.monster.doll.R;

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
        activity.bottomAnimation.stop();
        activity.topAnimation.stop();
        activity.lampView.setBackgroundResource(R.mipmap.lamp_still);
        activity.clawView.setBackgroundResource(R.mipmap.claw_still);
        activity.coinPopup = activity.new CoinPopup(activity);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        activity.coinPopup.setAnimationStyle(R.style.PopupAnimation);
        // The dismiss listener restores full opacity, so the dimming lasts only while the popup is
        // open.
        activity.coinPopup.setOnDismissListener(new PopupAlphaResetListener(this));
        activity.coinPopup.showAsDropDown(activity.backButton);
        activity.popupAnimation = AnimationUtils.loadAnimation(activity, R.anim.popup_enter);
        activity.coinPopup.popupImage.startAnimation(activity.popupAnimation);
        activity.coinPopup.popupImage.postDelayed(new PopupAnimationTask(this), 3000);
        }
        }
