package app.util;

import android.app.Activity;

// Start-up settings of a screen.
public final class AppInitializer {
    private AppInitializer() {
    }

    // Locks the screen to the given ActivityInfo.SCREEN_ORIENTATION_* value (0 landscape, 1 portrait).
    public static void initialize(Activity activity, int screenOrientation) {
        activity.setRequestedOrientation(screenOrientation);
    }
}
