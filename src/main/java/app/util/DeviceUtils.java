package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;

// Theme and screen facts that views use for their colours and sizes.
public final class DeviceUtils {
    private DeviceUtils() {
    }

    // The theme's primary text colour.
    public static int getThemeColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = a.getColor(0, 0xff000000);
        a.recycle();
        return color;
    }

    // 1 = portrait layout, 0 = landscape layout.
    public static int getLayoutType(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }
}
