// Stands in for the Pangle SDK class ViewPositionUtils (com.bytedance.sdk.openadsdk.utils).
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.view.View;

public final class ViewPositionUtils {
    public static float getRenderWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getRenderHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getRenderScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int[] getLocation(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static int[] getSize(View view) {
        if (view == null) {
            return null;
        }
        return new int[]{view.getWidth(), view.getHeight()};
    }
}
