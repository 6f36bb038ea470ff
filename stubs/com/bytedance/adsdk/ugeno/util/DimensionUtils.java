// Stands in for the Pangle SDK class DimensionUtils (com.bytedance.adsdk.ugeno.util).
package com.bytedance.adsdk.ugeno.util;

import android.view.View;

public final class DimensionUtils {
    public static int pxToDp(View view, float px) {
        return (int) (px / view.getResources().getDisplayMetrics().density);
    }
}
