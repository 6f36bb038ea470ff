package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.TypedValue;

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

    // 1 = portrait layout, 0 = landscape layout.
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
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

    // The display name of a content: Uri, or null when the provider does not give one.
    public static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        }
        return null;
    }

    // The theme's accent colour: the tint of the editors' char-picking icons.
    public static int getAccentColor(Context context) {
        return themeColor(context, android.R.attr.colorAccent, Color.BLUE);
    }
}
