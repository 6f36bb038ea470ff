// Stands in for the Pangle SDK class ColorParser (com.bytedance.adsdk.ugeno.util).
package com.bytedance.adsdk.ugeno.util;

import android.graphics.Color;

public final class ColorParser {
    // "#RRGGBB" or "#AARRGGBB"
    public static int parseColor(String value) {
        return Color.parseColor(value);
    }
}
