package app.text.effect;

import android.os.Build;

public final class SdkChecks {
    private SdkChecks() {
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= 30;
    }
}
