// Stands in for the Pangle SDK class ViewIdConstants (com.bytedance.sdk.openadsdk.utils).
package com.bytedance.sdk.openadsdk.utils;

public final class ViewIdConstants {
    public static final int CLICK_AREA_ID = 0x1f000013;
    public static final int CLICK_AREA_SECONDARY_ID = 0x1f000014;
}
