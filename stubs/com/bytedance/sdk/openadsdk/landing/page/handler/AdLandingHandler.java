// Stands in for the Pangle SDK class AdLandingHandler (com.bytedance.sdk.openadsdk.landing.page.handler).
package com.bytedance.sdk.openadsdk.landing.page.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.model.AdMaterial;

public class AdLandingHandler {
    private final Context context;
    private final AdMaterial adInfo;

    private AdLandingHandler(Context context, AdMaterial adInfo) {
        this.context = context;
        this.adInfo = adInfo;
    }

    public static AdLandingHandler create(Context context, AdMaterial adInfo, String slotKey) {
        return new AdLandingHandler(context, adInfo);
    }

    // opens the ad's landing page in a browser (the SDK's own landing pages are not here)
    public void open() {
        if (TextUtils.isEmpty(adInfo.getLandingUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getLandingUrl()));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
