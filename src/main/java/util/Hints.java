package util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.util.PreferenceStore;

// One-time explanations: a Snackbar shown the first time only; the preference key remembers that it was shown.
public final class Hints {
    private Hints() {
    }

    public static void showOnce(View anchor, String prefKey, int msgRes, int durationMs) {
        if (PreferenceStore.getBoolean(anchor.getContext(), prefKey, true)) {
            PreferenceStore.putBoolean(anchor.getContext(), prefKey, false);
            Snackbar.make(anchor, msgRes, durationMs).show();
        }
    }
}
