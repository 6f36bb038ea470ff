/*
 * Handles the end of a full-screen ad for MainActivity through its static accessors. On dismissal
 * or on a failure to show, it clears the stored rewarded ad. A failure also hides the free-hand
 * reward view, resets the ad state, shows a long toast and clears the reward-in-progress flag.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.res.StringIds;

class AdCallback extends FullScreenContentCallback {
    final MainActivity activity;

    @Override
    public void onAdShowedFullScreenContent() {
    }

    AdCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        MainActivity.setRewardedAd(this.activity, null);
        // With no interstitial ad loaded, the reward flow ends here: the reward view is hidden and
        // the in-progress flag is cleared. Otherwise only the pending reward is dropped, and the
        // flag is left as it is.
        if (MainActivity.getInterstitialAd(this.activity) == null) {
            MainActivity.getFreeHandReward(this.activity).hide();
            MainActivity.setRewardInProgress(this.activity, false);
            return;
        }
        MainActivity.setPendingReward(this.activity, null);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        MainActivity.setRewardedAd(this.activity, null);
        MainActivity.getFreeHandReward(this.activity).hide();
        MainActivity.resetAdState(this.activity);
        Toast.makeText(this.activity, StringIds.AD_UNAVAILABLE, 1).show();
        MainActivity.setRewardInProgress(this.activity, false);
    }
}
