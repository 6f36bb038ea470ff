// Stands in for the Pangle SDK class DynamicViewTags (com.bytedance.sdk.component.adexpress.dynamic).
package com.bytedance.sdk.component.adexpress.dynamic;

public final class DynamicViewTags {
    public static final int TAG_CLICK_TYPE = 0x1f000043;
}
