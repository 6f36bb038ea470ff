package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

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

    // 1 = portrait layout, 0 = landscape layout.
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    private static int themeColor(Context context, int attr, int defValue) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, defValue);
        array.recycle();
        return color;
    }

    // The theme's selectable-item background (a drawable resource id).
    public static int selectableBackground(Context context) {
        return themeResource(context, android.R.attr.selectableItemBackground);
    }

    // The colour resource of the theme's primary text: the default tint of icons.
    public static int getDefaultTint(Context context) {
        return themeResource(context, android.R.attr.textColorPrimary);
    }

    private static int themeResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    // The theme's accent colour: the tint of the editors' char-picking icons.
    public static int getAccentColor(Context context) {
        return themeColor(context, android.R.attr.colorAccent, Color.BLUE);
    }
}
