package util;

import android.content.Context;

// Sizes of the system bars.
public final class UiUtils {
    private UiUtils() {
    }

    // The status bar height in px, or 0 when the system does not say.
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
