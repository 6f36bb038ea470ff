// Stand-in for Google Mobile Ads' RewardedAd. Rewarded ads never finish loading here, so no instance exists.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
