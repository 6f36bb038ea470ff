/*
 * Handles the free-hand reward view's callbacks for MainActivity. A reward request shows the
 * loaded rewarded ad, or a long toast when none is loaded. Earning the reward hides the progress
 * view, stores the reward as pending, marks it used, hides the reward view and sets the
 * reward-in-progress flag. Closing the view clears that flag.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import android.widget.Toast;

import com.google.android.gms.ads.rewarded.RewardItem;

import jp.gr.java_conf.k_independent.picture_plus.view.FreeHandReward;

import app.res.StringIds;

class RewardListener implements FreeHandReward.RewardListener {
    final MainActivity activity;

    RewardListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onReward() {
        if (MainActivity.getRewardedAd(this.activity) != null) {
            MainActivity.getRewardedAd(this.activity).show(this.activity, rewardItem -> grantReward(rewardItem));
        } else {
            Toast.makeText(this.activity, StringIds.AD_UNAVAILABLE, 1).show();
        }
    }

    private void grantReward(RewardItem rewardItem) {
        MainActivity.getProgress(this.activity).setVisibility(android.view.View.GONE);
        MainActivity.setPendingReward(this.activity, rewardItem);
        MainActivity.getFreeHandReward(this.activity).markRewardUsed();
        MainActivity.getFreeHandReward(this.activity).hide();
        MainActivity.setRewardInProgress(this.activity, true);
    }

    @Override
    public void onClose() {
        MainActivity.setRewardInProgress(this.activity, false);
    }
}
