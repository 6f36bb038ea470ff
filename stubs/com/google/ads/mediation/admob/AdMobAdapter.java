// Stand-in for Google Mobile Ads' com.google.ads.mediation.admob.AdMobAdapter, the key of AdMob's own request extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
