// Stands in for the Pangle SDK class LayoutParamsHelper (com.bytedance.sdk.openadsdk.core.progress).
package com.bytedance.sdk.openadsdk.core.progress;

import android.view.View;
import android.view.ViewGroup;

public final class LayoutParamsHelper {
    // margins become start/end margins, as the views' padding becomes relative padding
    public static ViewGroup.LayoutParams adapt(View view, ViewGroup.LayoutParams params) {
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMarginStart(margins.leftMargin);
            margins.setMarginEnd(margins.rightMargin);
        }
        return params;
    }
}
