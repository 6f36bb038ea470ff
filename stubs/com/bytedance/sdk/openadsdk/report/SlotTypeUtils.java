// Stands in for the Pangle SDK class SlotTypeUtils (com.bytedance.sdk.openadsdk.report).
package com.bytedance.sdk.openadsdk.report;

public final class SlotTypeUtils {
    // slots whose clicks may fall back to a landing page
    public static boolean isSupportedSlot(String slotKey) {
        return "embeded_ad".equals(slotKey) || "banner_ad".equals(slotKey) || "interaction".equals(slotKey);
    }
}
