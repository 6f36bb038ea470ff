package app.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Values of the current theme and device.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    // The theme's window background colour (android:colorBackground).
    public static int getBackgroundColor(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
