package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;

import androidx.core.graphics.ColorUtils;

import jp.gr.java_conf.k_independent.picture_plus.R;

// Colours of the current theme and the size of the display.
public final class DeviceUtils {
    private DeviceUtils() {
    }

    // The theme's window background colour.
    public static int themeBackground(Context context) {
        return themeColor(context, android.R.attr.colorBackground, Color.WHITE);
    }

    // The theme's primary text colour: the colour of an unset preset and of the dimming overlays.
    public static int getDefaultColor(Context context) {
        return themeColor(context, android.R.attr.textColorPrimary, Color.BLACK);
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    // The background of a selected button: light on a dark theme, dark on a light theme.
    public static int getSelectedBackground(Context context) {
        boolean dark = ColorUtils.calculateLuminance(themeBackground(context)) < 0.5;
        return dark ? R.drawable.selected_background_night : R.drawable.selected_background;
    }

    private static int themeColor(Context context, int attr, int defValue) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, defValue);
        array.recycle();
        return color;
    }
}
