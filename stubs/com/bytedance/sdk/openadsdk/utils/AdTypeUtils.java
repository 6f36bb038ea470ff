// Stands in for the Pangle SDK class AdTypeUtils (com.bytedance.sdk.openadsdk.utils).
package com.bytedance.sdk.openadsdk.utils;

public final class AdTypeUtils {
    public static String getAdTypeTag(int adType) {
        switch (adType) {
            case 1:
                return "banner_ad";
            case 2:
                return "interaction";
            case 3:
                return "splash_ad";
            case 7:
                return "rewarded_video";
            case 8:
                return "fullscreen_interstitial_ad";
            default:
                return "embeded_ad";
        }
    }
}
