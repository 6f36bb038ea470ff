package feature;

import android.os.Build;

// Switches for device-dependent behaviour.
public final class FeatureFlags {
    public static final FeatureFlags INSTANCE = new FeatureFlags();

    private FeatureFlags() {
    }

    // The text selection toolbar of an EditText is left out before Android 7 (its long press is swallowed).
    public boolean isLongClickDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }
}
