// Stands in for the Pangle SDK class AdEventTracker (com.bytedance.sdk.openadsdk.report).
package com.bytedance.sdk.openadsdk.report;

import android.util.Log;

import com.bytedance.sdk.openadsdk.core.model.AdMaterial;
import com.bytedance.sdk.openadsdk.core.model.ClickInfo;

import java.util.Map;

public final class AdEventTracker {
    // logs the event instead of reporting it to Pangle
    public static void trackEvent(String event, AdMaterial adInfo, ClickInfo clickInfo, String slotKey,
                                  boolean success, Map<String, Object> extraParams, int source) {
        Log.d("AdEventTracker", event + " " + slotKey + " success=" + success + " source=" + source
                + " extra=" + extraParams);
    }
}
