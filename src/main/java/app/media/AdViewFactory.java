package app.media;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

// Creates the banner shown at the bottom of a screen for users without premium, and starts loading its ad.
public final class AdViewFactory {
    private AdViewFactory() {
    }

    // adSize: null for the standard banner; collapsible: the banner opens large and can be collapsed
    public static AdView create(Activity activity, AdSize adSize, int adUnitIdRes, boolean collapsible) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(adUnitIdRes));
        adView.setAdSize(adSize != null ? adSize : AdSize.BANNER);
        AdRequest.Builder builder = new AdRequest.Builder();
        if (collapsible) {
            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adView.loadAd(builder.build());
        return adView;
    }
}
