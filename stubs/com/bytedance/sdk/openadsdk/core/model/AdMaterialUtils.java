// Stands in for the Pangle SDK class AdMaterialUtils (com.bytedance.sdk.openadsdk.core.model).
package com.bytedance.sdk.openadsdk.core.model;

public final class AdMaterialUtils {
    // an ad with a link (deep link) configuration opens through it
    public static boolean isDeeplinkOpt(AdMaterial adInfo) {
        return adInfo != null && adInfo.getLinkConfig() != null;
    }
}
