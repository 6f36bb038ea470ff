// Stands in for the Pangle SDK class ClickDispatcher (com.bytedance.sdk.openadsdk.core).
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.core.model.AdMaterial;
import com.bytedance.sdk.openadsdk.landing.page.handler.AdInteractionListener;

public final class ClickDispatcher {
    private static boolean deepLinkCheck;

    public static void setDeepLinkCheck(boolean check) {
        deepLinkCheck = check;
    }

    // opens the ad's landing page; false when the ad has none
    public static boolean openAd(Context context, AdMaterial adInfo, int adType, PAGNativeAd nativeAd,
                                 PangleAd pangleAd, String tag, AdInteractionListener listener,
                                 boolean deeplinkOpt, int source) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.getLandingUrl())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getLandingUrl()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
