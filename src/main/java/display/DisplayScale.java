package display;

import android.content.Context;

// The display density, read once by the Application.
public final class DisplayScale {
    private static float density = 1.0f;

    private DisplayScale() {
    }

    public static void apply(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static float getDensity() {
        return density;
    }
}
