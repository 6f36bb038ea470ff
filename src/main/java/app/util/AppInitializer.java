package app.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

// Applies the app's screen orientation setting to a screen.
public final class AppInitializer {
    private AppInitializer() {
    }

    // orientation: PicturePlus.getStoredFlag(), 1 = portrait, 0 = landscape
    public static void initialize(Activity activity, int orientation) {
        if (orientation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
