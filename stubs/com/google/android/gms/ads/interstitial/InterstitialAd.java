// Stand-in for Google Mobile Ads' InterstitialAd. Interstitial ads never finish loading here, so no instance exists.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
