package app.text.effect;

import android.os.Build;

public final class SdkChecks {
    private SdkChecks() {
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= 30;
    }

    // The folder picker accepts a starting folder (EXTRA_INITIAL_URI) from API 26.
    public static boolean canSetInitialUri() {
        return Build.VERSION.SDK_INT >= 26;
    }

    // From API 29 pictures go through MediaStore into the default folder.
    public static boolean shouldUseDefaultSaveFolder() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
